/*
 * Fills four fields of an existing FilesListFragment. The create method stores providers for
 * FileDetailNavigator, AppStreamingAsrRecognizer, SessionRepository and RecordingShareRepository.
 * At injection time, injectMembers draws one value from each provider and passes it to the
 * matching static setter. Each setter assigns its field directly, so those fields must be visible
 * from this package and cannot be private.
 */
package com.bean.client.files.ui;

import com.bean.client.asr.domain.AppStreamingAsrRecognizer;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.recording.data.share.RecordingShareRepository;
import com.bean.client.recording.navigation.FileDetailNavigator;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class FilesListFragment_MembersInjector implements MembersInjector<FilesListFragment> {
  private final Provider<FileDetailNavigator> fileDetailNavigatorProvider;

  private final Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RecordingShareRepository> recordingShareRepositoryProvider;

  /**
   * The constructor parameters follow the same order as in create. It is private, so create is the
   * only way to build an instance.
   */
  private FilesListFragment_MembersInjector(
      Provider<FileDetailNavigator> fileDetailNavigatorProvider,
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingShareRepository> recordingShareRepositoryProvider) {
    this.fileDetailNavigatorProvider = fileDetailNavigatorProvider;
    this.appStreamingAsrRecognizerProvider = appStreamingAsrRecognizerProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.recordingShareRepositoryProvider = recordingShareRepositoryProvider;
  }

  @Override
  public void injectMembers(FilesListFragment instance) {
    // Fields are assigned navigator first and share repository last. If any get() throws, the
    // assignments already done stay in place and the rest are skipped.
    injectFileDetailNavigator(instance, fileDetailNavigatorProvider.get());
    injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizerProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
    injectRecordingShareRepository(instance, recordingShareRepositoryProvider.get());
  }

  public static MembersInjector<FilesListFragment> create(
      Provider<FileDetailNavigator> fileDetailNavigatorProvider,
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RecordingShareRepository> recordingShareRepositoryProvider) {
    return new FilesListFragment_MembersInjector(fileDetailNavigatorProvider, appStreamingAsrRecognizerProvider, sessionRepositoryProvider, recordingShareRepositoryProvider);
  }

  /**
   * A plain assignment with no null check. It can be called on its own to replace just the
   * navigator.
   */
  public static void injectFileDetailNavigator(FilesListFragment instance,
      FileDetailNavigator fileDetailNavigator) {
    instance.fileDetailNavigator = fileDetailNavigator;
  }

  public static void injectAppStreamingAsrRecognizer(FilesListFragment instance,
      AppStreamingAsrRecognizer appStreamingAsrRecognizer) {
    instance.appStreamingAsrRecognizer = appStreamingAsrRecognizer;
  }

  public static void injectSessionRepository(FilesListFragment instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }

  public static void injectRecordingShareRepository(FilesListFragment instance,
      RecordingShareRepository recordingShareRepository) {
    instance.recordingShareRepository = recordingShareRepository;
  }
}
