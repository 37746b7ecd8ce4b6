/*
 * Fills nine dependency fields of a HomeListFragment from Dagger providers. create stores the
 * providers, and injectMembers asks each one for an instance and hands it to a matching static
 * setter, which writes straight into the fragment's field. The static setters can also be called
 * on their own with ready values, so one field can be set without touching any provider. The
 * providers are asked again on every injection, so whether two fragments end up sharing an
 * instance depends only on how each provider is scoped.
 */
package com.bean.client.home.ui;

import com.bean.client.data.remote.DeliverablesApiService;
import com.bean.client.home.data.ShareHomepageSetupRepository;
import com.bean.client.recording.data.EncryptedAudioPlaybackPreparer;
import com.bean.client.recording.data.share.RecordingShareRepository;
import com.bean.client.recording.domain.RecordingDetailRepository;
import com.bean.client.recording.navigation.DeliverableDetailLauncher;
import com.bean.client.recording.navigation.DeliverablesListLauncher;
import com.bean.client.recording.navigation.RecordingDetailLauncher;
import com.bean.client.recording.navigation.SelectGenerateToolNavigator;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class HomeListFragment_MembersInjector implements MembersInjector<HomeListFragment> {
  /**
   * Providers are held instead of values so each dependency is resolved when injectMembers runs,
   * not when the injector is built.
   */
  private final Provider<RecordingDetailLauncher> recordingDetailLauncherProvider;

  private final Provider<DeliverableDetailLauncher> deliverableDetailLauncherProvider;

  private final Provider<DeliverablesListLauncher> deliverablesListLauncherProvider;

  private final Provider<SelectGenerateToolNavigator> selectGenerateToolNavigatorProvider;

  private final Provider<RecordingDetailRepository> recordingDetailRepositoryProvider;

  private final Provider<RecordingShareRepository> recordingShareRepositoryProvider;

  private final Provider<ShareHomepageSetupRepository> shareHomepageSetupRepositoryProvider;

  private final Provider<EncryptedAudioPlaybackPreparer> encryptedAudioPlaybackPreparerProvider;

  private final Provider<DeliverablesApiService> deliverablesApiProvider;

  /**
   * Private, so the only way to build an injector is create. It only stores the providers and
   * calls none of them, so nothing is resolved until injectMembers runs.
   */
  private HomeListFragment_MembersInjector(
      Provider<RecordingDetailLauncher> recordingDetailLauncherProvider,
      Provider<DeliverableDetailLauncher> deliverableDetailLauncherProvider,
      Provider<DeliverablesListLauncher> deliverablesListLauncherProvider,
      Provider<SelectGenerateToolNavigator> selectGenerateToolNavigatorProvider,
      Provider<RecordingDetailRepository> recordingDetailRepositoryProvider,
      Provider<RecordingShareRepository> recordingShareRepositoryProvider,
      Provider<ShareHomepageSetupRepository> shareHomepageSetupRepositoryProvider,
      Provider<EncryptedAudioPlaybackPreparer> encryptedAudioPlaybackPreparerProvider,
      Provider<DeliverablesApiService> deliverablesApiProvider) {
    this.recordingDetailLauncherProvider = recordingDetailLauncherProvider;
    this.deliverableDetailLauncherProvider = deliverableDetailLauncherProvider;
    this.deliverablesListLauncherProvider = deliverablesListLauncherProvider;
    this.selectGenerateToolNavigatorProvider = selectGenerateToolNavigatorProvider;
    this.recordingDetailRepositoryProvider = recordingDetailRepositoryProvider;
    this.recordingShareRepositoryProvider = recordingShareRepositoryProvider;
    this.shareHomepageSetupRepositoryProvider = shareHomepageSetupRepositoryProvider;
    this.encryptedAudioPlaybackPreparerProvider = encryptedAudioPlaybackPreparerProvider;
    this.deliverablesApiProvider = deliverablesApiProvider;
  }

  /**
   * Called with a fragment whose fields are still unset. It assigns them one after another in the
   * order the fields are declared.
   */
  @Override
  public void injectMembers(HomeListFragment instance) {
    // If a provider throws partway through, the fields assigned before it keep their values and
    // the later fields stay unset, so the fragment can be left half-injected.
    injectRecordingDetailLauncher(instance, recordingDetailLauncherProvider.get());
    injectDeliverableDetailLauncher(instance, deliverableDetailLauncherProvider.get());
    injectDeliverablesListLauncher(instance, deliverablesListLauncherProvider.get());
    injectSelectGenerateToolNavigator(instance, selectGenerateToolNavigatorProvider.get());
    injectRecordingDetailRepository(instance, recordingDetailRepositoryProvider.get());
    injectRecordingShareRepository(instance, recordingShareRepositoryProvider.get());
    injectShareHomepageSetupRepository(instance, shareHomepageSetupRepositoryProvider.get());
    injectEncryptedAudioPlaybackPreparer(instance, encryptedAudioPlaybackPreparerProvider.get());
    // The last assignment goes to the fragment field named deliverablesApi, not
    // deliverablesApiService. Renaming either side means updating its setter below.
    injectDeliverablesApi(instance, deliverablesApiProvider.get());
  }

  /**
   * Entry point the component uses to get the injector. The providers are not checked for null
   * here, so a null provider only fails, with a NullPointerException, once injectMembers calls get
   * on it.
   */
  public static MembersInjector<HomeListFragment> create(
      Provider<RecordingDetailLauncher> recordingDetailLauncherProvider,
      Provider<DeliverableDetailLauncher> deliverableDetailLauncherProvider,
      Provider<DeliverablesListLauncher> deliverablesListLauncherProvider,
      Provider<SelectGenerateToolNavigator> selectGenerateToolNavigatorProvider,
      Provider<RecordingDetailRepository> recordingDetailRepositoryProvider,
      Provider<RecordingShareRepository> recordingShareRepositoryProvider,
      Provider<ShareHomepageSetupRepository> shareHomepageSetupRepositoryProvider,
      Provider<EncryptedAudioPlaybackPreparer> encryptedAudioPlaybackPreparerProvider,
      Provider<DeliverablesApiService> deliverablesApiProvider) {
    return new HomeListFragment_MembersInjector(recordingDetailLauncherProvider, deliverableDetailLauncherProvider, deliverablesListLauncherProvider, selectGenerateToolNavigatorProvider, recordingDetailRepositoryProvider, recordingShareRepositoryProvider, shareHomepageSetupRepositoryProvider, encryptedAudioPlaybackPreparerProvider, deliverablesApiProvider);
  }

  /**
   * Each setter assigns the fragment's field directly from this package. The fragment's injected
   * fields therefore cannot be private, or this class will not compile.
   */
  public static void injectRecordingDetailLauncher(HomeListFragment instance,
      RecordingDetailLauncher recordingDetailLauncher) {
    // Plain assignment with no check: a null argument leaves the field null, and a second call
    // overwrites the first value.
    instance.recordingDetailLauncher = recordingDetailLauncher;
  }

  public static void injectDeliverableDetailLauncher(HomeListFragment instance,
      DeliverableDetailLauncher deliverableDetailLauncher) {
    instance.deliverableDetailLauncher = deliverableDetailLauncher;
  }

  public static void injectDeliverablesListLauncher(HomeListFragment instance,
      DeliverablesListLauncher deliverablesListLauncher) {
    instance.deliverablesListLauncher = deliverablesListLauncher;
  }

  public static void injectSelectGenerateToolNavigator(HomeListFragment instance,
      SelectGenerateToolNavigator selectGenerateToolNavigator) {
    instance.selectGenerateToolNavigator = selectGenerateToolNavigator;
  }

  public static void injectRecordingDetailRepository(HomeListFragment instance,
      RecordingDetailRepository recordingDetailRepository) {
    instance.recordingDetailRepository = recordingDetailRepository;
  }

  public static void injectRecordingShareRepository(HomeListFragment instance,
      RecordingShareRepository recordingShareRepository) {
    instance.recordingShareRepository = recordingShareRepository;
  }

  public static void injectShareHomepageSetupRepository(HomeListFragment instance,
      ShareHomepageSetupRepository shareHomepageSetupRepository) {
    instance.shareHomepageSetupRepository = shareHomepageSetupRepository;
  }

  /**
   * Follows the same pattern as the other setters. The field gets whatever instance the caller
   * passes, with no copying or validation.
   */
  public static void injectEncryptedAudioPlaybackPreparer(HomeListFragment instance,
      EncryptedAudioPlaybackPreparer encryptedAudioPlaybackPreparer) {
    instance.encryptedAudioPlaybackPreparer = encryptedAudioPlaybackPreparer;
  }

  public static void injectDeliverablesApi(HomeListFragment instance,
      DeliverablesApiService deliverablesApi) {
    instance.deliverablesApi = deliverablesApi;
  }
}
