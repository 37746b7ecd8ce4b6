/*
 * Injects three fields of a FilesExploreFragment that already exists. The create method captures
 * providers for RecordingShareRepository, AppStreamingAsrRecognizer and SessionRepository. Then
 * injectMembers asks each provider for a value and hands it to the matching static setter. The
 * setters write the field directly, so they rely on those fields staying non-private and in this
 * package.
 */
package com.bean.client.files.ui;

import com.bean.client.asr.domain.AppStreamingAsrRecognizer;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.recording.data.share.RecordingShareRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class FilesExploreFragment_MembersInjector implements MembersInjector<FilesExploreFragment> {
  private final Provider<RecordingShareRepository> recordingShareRepositoryProvider;

  private final Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * The constructor is private, so instances come only from create. Providers are kept as passed,
   * with no null check.
   */
  private FilesExploreFragment_MembersInjector(
      Provider<RecordingShareRepository> recordingShareRepositoryProvider,
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.recordingShareRepositoryProvider = recordingShareRepositoryProvider;
    this.appStreamingAsrRecognizerProvider = appStreamingAsrRecognizerProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public void injectMembers(FilesExploreFragment instance) {
    // The three get() calls run in this order. If a later one throws, the fragment keeps the
    // earlier values and the remaining fields stay unset.
    injectRecordingShareRepository(instance, recordingShareRepositoryProvider.get());
    injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizerProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
  }

  public static MembersInjector<FilesExploreFragment> create(
      Provider<RecordingShareRepository> recordingShareRepositoryProvider,
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new FilesExploreFragment_MembersInjector(recordingShareRepositoryProvider, appStreamingAsrRecognizerProvider, sessionRepositoryProvider);
  }

  public static void injectRecordingShareRepository(FilesExploreFragment instance,
      RecordingShareRepository recordingShareRepository) {
    instance.recordingShareRepository = recordingShareRepository;
  }

  /**
   * Each setter only assigns the field. It works on any instance, even one that was never passed
   * through injectMembers.
   */
  public static void injectAppStreamingAsrRecognizer(FilesExploreFragment instance,
      AppStreamingAsrRecognizer appStreamingAsrRecognizer) {
    instance.appStreamingAsrRecognizer = appStreamingAsrRecognizer;
  }

  public static void injectSessionRepository(FilesExploreFragment instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }
}
