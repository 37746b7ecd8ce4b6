/*
 * Fills six fields of a HistoryListFragment with objects taken from Dagger providers. The create
 * method stores one Provider per dependency. Later, injectMembers calls get on each provider and
 * hands the result to a matching static setter, which writes the fragment field directly. The
 * static setters can also be called alone, so code that already holds the objects can set fields
 * without providers. Each injectMembers call asks every provider again, so whether the fragment
 * gets a shared or a fresh object depends on how that provider is scoped.
 */
package com.bean.client.history.ui;

import com.bean.client.asr.domain.AppStreamingAsrRecognizer;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.recording.data.EncryptedAudioPlaybackPreparer;
import com.bean.client.recording.data.share.RecordingShareRepository;
import com.bean.client.recording.domain.RecordingDetailRepository;
import com.bean.client.recording.navigation.RecordingDetailLauncher;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class HistoryListFragment_MembersInjector implements MembersInjector<HistoryListFragment> {
  /**
   * Supplies the launcher. It is kept unresolved, so nothing is created until injectMembers runs.
   */
  private final Provider<RecordingDetailLauncher> recordingDetailLauncherProvider;

  private final Provider<RecordingDetailRepository> recordingDetailRepositoryProvider;

  private final Provider<EncryptedAudioPlaybackPreparer> encryptedAudioPlaybackPreparerProvider;

  private final Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RecordingShareRepository> recordingShareRepositoryProvider;

  /**
   * Private, so instances come only through create. It just stores the six providers and resolves
   * none of them.
   */
  private HistoryListFragment_MembersInjector(
      Provider<RecordingDetailLauncher> recordingDetailLauncherProvider,
      Provider<RecordingDetailRepository> recordingDetailRepositoryProvider,
      Provider<EncryptedAudioPlaybackPreparer> encryptedAudioPlaybackPreparerProvider,
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingShareRepository> recordingShareRepositoryProvider) {
    this.recordingDetailLauncherProvider = recordingDetailLauncherProvider;
    this.recordingDetailRepositoryProvider = recordingDetailRepositoryProvider;
    this.encryptedAudioPlaybackPreparerProvider = encryptedAudioPlaybackPreparerProvider;
    this.appStreamingAsrRecognizerProvider = appStreamingAsrRecognizerProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.recordingShareRepositoryProvider = recordingShareRepositoryProvider;
  }

  /**
   * Resolves the providers in a fixed order, launcher first and share repository last. If a
   * provider throws, the fields before it are already set and the ones after it stay untouched.
   */
  @Override
  public void injectMembers(HistoryListFragment instance) {
    injectRecordingDetailLauncher(instance, recordingDetailLauncherProvider.get());
    injectRecordingDetailRepository(instance, recordingDetailRepositoryProvider.get());
    injectEncryptedAudioPlaybackPreparer(instance, encryptedAudioPlaybackPreparerProvider.get());
    injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizerProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
    injectRecordingShareRepository(instance, recordingShareRepositoryProvider.get());
  }

  /**
   * Returns a new injector on every call and caches nothing. The providers are passed through in
   * the same order the constructor takes them.
   */
  public static MembersInjector<HistoryListFragment> create(
      Provider<RecordingDetailLauncher> recordingDetailLauncherProvider,
      Provider<RecordingDetailRepository> recordingDetailRepositoryProvider,
      Provider<EncryptedAudioPlaybackPreparer> encryptedAudioPlaybackPreparerProvider,
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingShareRepository> recordingShareRepositoryProvider) {
    return new HistoryListFragment_MembersInjector(recordingDetailLauncherProvider, recordingDetailRepositoryProvider, encryptedAudioPlaybackPreparerProvider, appStreamingAsrRecognizerProvider, sessionRepositoryProvider, recordingShareRepositoryProvider);
  }

  /**
   * Plain assignment with no null check: a null argument leaves the field null, and any earlier
   * value is overwritten.
   */
  public static void injectRecordingDetailLauncher(HistoryListFragment instance,
      RecordingDetailLauncher recordingDetailLauncher) {
    // Writing the field directly requires it to be non-private on HistoryListFragment, which
    // shares this package.
    instance.recordingDetailLauncher = recordingDetailLauncher;
  }

  public static void injectRecordingDetailRepository(HistoryListFragment instance,
      RecordingDetailRepository recordingDetailRepository) {
    instance.recordingDetailRepository = recordingDetailRepository;
  }

  public static void injectEncryptedAudioPlaybackPreparer(HistoryListFragment instance,
      EncryptedAudioPlaybackPreparer encryptedAudioPlaybackPreparer) {
    instance.encryptedAudioPlaybackPreparer = encryptedAudioPlaybackPreparer;
  }

  public static void injectAppStreamingAsrRecognizer(HistoryListFragment instance,
      AppStreamingAsrRecognizer appStreamingAsrRecognizer) {
    instance.appStreamingAsrRecognizer = appStreamingAsrRecognizer;
  }

  public static void injectSessionRepository(HistoryListFragment instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }

  /**
   * Last setter in the injectMembers sequence, so this field is filled only after the other five
   * providers have returned.
   */
  public static void injectRecordingShareRepository(HistoryListFragment instance,
      RecordingShareRepository recordingShareRepository) {
    instance.recordingShareRepository = recordingShareRepository;
  }
}
