/*
 * Fills the eleven dependency fields of a RecordingDetailActivity from Dagger providers. The
 * create method stores one provider per dependency. Then injectMembers calls each provider's get()
 * once, in a fixed order, and hands the result to a matching static inject method that writes
 * straight into the activity's field. The static methods can also be called on their own to set a
 * single field. Nothing is checked or cached, so every injectMembers call reassigns all eleven
 * fields.
 */
package com.bean.client.recording.ui;

import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.remote.DeliverablesApiService;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.recording.api.RecordingActiveState;
import com.bean.client.recording.data.EncryptedAudioPlaybackPreparer;
import com.bean.client.recording.data.share.RecordingShareRepository;
import com.bean.client.recording.domain.RecordingDetailRepository;
import com.bean.client.recording.navigation.FileDetailNavigator;
import com.bean.client.recording.navigation.PendingVoiceUploadRecovery;
import com.bean.client.recording.navigation.RecordingHostNavigator;
import com.bean.client.recording.navigation.SelectGenerateToolNavigator;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class RecordingDetailActivity_MembersInjector implements MembersInjector<RecordingDetailActivity> {
  /**
   * Only the constructor sets these final provider fields, and only injectMembers reads them,
   * calling get() on each once per injection.
   */
  private final Provider<RecordingDetailRepository> recordingDetailRepositoryProvider;

  private final Provider<RecordingHostNavigator> hostNavigatorProvider;

  private final Provider<FileDetailNavigator> fileDetailNavigatorProvider;

  private final Provider<SelectGenerateToolNavigator> selectGenerateNavigatorProvider;

  private final Provider<PendingVoiceUploadRecovery> pendingUploadRecoveryProvider;

  private final Provider<RecordingActiveState> recordingActiveStateProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<EncryptedAudioPlaybackPreparer> encryptedAudioPlaybackPreparerProvider;

  private final Provider<RecordingShareRepository> recordingShareRepositoryProvider;

  private final Provider<DeliverablesApiService> deliverablesApiProvider;

  private final Provider<AuthApiService> authApiProvider;

  /**
   * The constructor is private, so instances come only through create. Providers are stored as
   * given, without null checks, so a null one fails only later, when injectMembers calls get() on
   * it.
   */
  private RecordingDetailActivity_MembersInjector(
      Provider<RecordingDetailRepository> recordingDetailRepositoryProvider,
      Provider<RecordingHostNavigator> hostNavigatorProvider,
      Provider<FileDetailNavigator> fileDetailNavigatorProvider,
      Provider<SelectGenerateToolNavigator> selectGenerateNavigatorProvider,
      Provider<PendingVoiceUploadRecovery> pendingUploadRecoveryProvider,
      Provider<RecordingActiveState> recordingActiveStateProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<EncryptedAudioPlaybackPreparer> encryptedAudioPlaybackPreparerProvider,
      Provider<RecordingShareRepository> recordingShareRepositoryProvider,
      Provider<DeliverablesApiService> deliverablesApiProvider,
      Provider<AuthApiService> authApiProvider) {
    this.recordingDetailRepositoryProvider = recordingDetailRepositoryProvider;
    this.hostNavigatorProvider = hostNavigatorProvider;
    this.fileDetailNavigatorProvider = fileDetailNavigatorProvider;
    this.selectGenerateNavigatorProvider = selectGenerateNavigatorProvider;
    this.pendingUploadRecoveryProvider = pendingUploadRecoveryProvider;
    this.recordingActiveStateProvider = recordingActiveStateProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.encryptedAudioPlaybackPreparerProvider = encryptedAudioPlaybackPreparerProvider;
    this.recordingShareRepositoryProvider = recordingShareRepositoryProvider;
    this.deliverablesApiProvider = deliverablesApiProvider;
    this.authApiProvider = authApiProvider;
  }

  /**
   * The calls below follow the field declaration order. Each get() runs before its write, so a
   * provider that throws leaves the earlier fields set and the later ones untouched.
   */
  @Override
  public void injectMembers(RecordingDetailActivity instance) {
    injectRecordingDetailRepository(instance, recordingDetailRepositoryProvider.get());
    injectHostNavigator(instance, hostNavigatorProvider.get());
    injectFileDetailNavigator(instance, fileDetailNavigatorProvider.get());
    injectSelectGenerateNavigator(instance, selectGenerateNavigatorProvider.get());
    injectPendingUploadRecovery(instance, pendingUploadRecoveryProvider.get());
    injectRecordingActiveState(instance, recordingActiveStateProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
    injectEncryptedAudioPlaybackPreparer(instance, encryptedAudioPlaybackPreparerProvider.get());
    injectRecordingShareRepository(instance, recordingShareRepositoryProvider.get());
    injectDeliverablesApi(instance, deliverablesApiProvider.get());
    // authApi comes last, so once this line returns, all eleven fields hold the values their
    // providers returned during this call.
    injectAuthApi(instance, authApiProvider.get());
  }

  /**
   * Returns the injector as a plain MembersInjector. Every provider has a distinct type, so
   * passing them in the wrong order fails to compile instead of crossing dependencies.
   */
  public static MembersInjector<RecordingDetailActivity> create(
      Provider<RecordingDetailRepository> recordingDetailRepositoryProvider,
      Provider<RecordingHostNavigator> hostNavigatorProvider,
      Provider<FileDetailNavigator> fileDetailNavigatorProvider,
      Provider<SelectGenerateToolNavigator> selectGenerateNavigatorProvider,
      Provider<PendingVoiceUploadRecovery> pendingUploadRecoveryProvider,
      Provider<RecordingActiveState> recordingActiveStateProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<EncryptedAudioPlaybackPreparer> encryptedAudioPlaybackPreparerProvider,
      Provider<RecordingShareRepository> recordingShareRepositoryProvider,
      Provider<DeliverablesApiService> deliverablesApiProvider,
      Provider<AuthApiService> authApiProvider) {
    // Builds a new injector on every call. The injector stores no activity, so one instance can
    // inject many activities.
    return new RecordingDetailActivity_MembersInjector(recordingDetailRepositoryProvider, hostNavigatorProvider, fileDetailNavigatorProvider, selectGenerateNavigatorProvider, pendingUploadRecoveryProvider, recordingActiveStateProvider, sessionRepositoryProvider, encryptedAudioPlaybackPreparerProvider, recordingShareRepositoryProvider, deliverablesApiProvider, authApiProvider);
  }

  /**
   * Each static inject method below assigns one field directly, which requires that field not to
   * be private in RecordingDetailActivity. It overwrites whatever the field held.
   */
  public static void injectRecordingDetailRepository(RecordingDetailActivity instance,
      RecordingDetailRepository recordingDetailRepository) {
    instance.recordingDetailRepository = recordingDetailRepository;
  }

  /**
   * Writes the host navigator. Like every helper here, it does no null check, so a null argument
   * simply clears the field.
   */
  public static void injectHostNavigator(RecordingDetailActivity instance,
      RecordingHostNavigator hostNavigator) {
    instance.hostNavigator = hostNavigator;
  }

  public static void injectFileDetailNavigator(RecordingDetailActivity instance,
      FileDetailNavigator fileDetailNavigator) {
    instance.fileDetailNavigator = fileDetailNavigator;
  }

  /**
   * The field is named selectGenerateNavigator although its type is SelectGenerateToolNavigator,
   * so a rename must keep the activity field and this assignment in step.
   */
  public static void injectSelectGenerateNavigator(RecordingDetailActivity instance,
      SelectGenerateToolNavigator selectGenerateNavigator) {
    instance.selectGenerateNavigator = selectGenerateNavigator;
  }

  /**
   * Stores a PendingVoiceUploadRecovery under the shorter field name pendingUploadRecovery.
   */
  public static void injectPendingUploadRecovery(RecordingDetailActivity instance,
      PendingVoiceUploadRecovery pendingUploadRecovery) {
    instance.pendingUploadRecovery = pendingUploadRecovery;
  }

  public static void injectRecordingActiveState(RecordingDetailActivity instance,
      RecordingActiveState recordingActiveState) {
    instance.recordingActiveState = recordingActiveState;
  }

  /**
   * Receives sessionRepositoryProvider's value. The session repository and the two API services
   * are each fetched once per injectMembers call.
   */
  public static void injectSessionRepository(RecordingDetailActivity instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }

  /**
   * Only stores the preparer; nothing is prepared or played during injection.
   */
  public static void injectEncryptedAudioPlaybackPreparer(RecordingDetailActivity instance,
      EncryptedAudioPlaybackPreparer encryptedAudioPlaybackPreparer) {
    instance.encryptedAudioPlaybackPreparer = encryptedAudioPlaybackPreparer;
  }

  public static void injectRecordingShareRepository(RecordingDetailActivity instance,
      RecordingShareRepository recordingShareRepository) {
    instance.recordingShareRepository = recordingShareRepository;
  }

  /**
   * The field deliverablesApi takes a DeliverablesApiService, and authApi below likewise takes an
   * AuthApiService.
   */
  public static void injectDeliverablesApi(RecordingDetailActivity instance,
      DeliverablesApiService deliverablesApi) {
    instance.deliverablesApi = deliverablesApi;
  }

  public static void injectAuthApi(RecordingDetailActivity instance, AuthApiService authApi) {
    instance.authApi = authApi;
  }
}
