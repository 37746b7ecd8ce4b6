/*
 * Fills four fields of an existing FileDetailActivity from providers. The create method stores one
 * provider for each dependency. Later, injectMembers pulls one value from each provider and writes
 * it into the matching field through the static inject methods. Those methods assign the field
 * directly, so the target fields must be visible from this package and cannot be private. Callers
 * can also use them on their own to set a single field without a provider.
 */
package com.bean.client.files.ui;

import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.remote.DeliverablesApiService;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.recording.data.share.RecordingShareRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class FileDetailActivity_MembersInjector implements MembersInjector<FileDetailActivity> {
  private final Provider<DeliverablesApiService> deliverablesApiProvider;

  private final Provider<RecordingShareRepository> recordingShareRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<AuthApiService> authApiProvider;

  /**
   * The constructor is private, so instances come only from create. Each provider is stored
   * exactly as given, with no null check.
   */
  private FileDetailActivity_MembersInjector(
      Provider<DeliverablesApiService> deliverablesApiProvider,
      Provider<RecordingShareRepository> recordingShareRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<AuthApiService> authApiProvider) {
    this.deliverablesApiProvider = deliverablesApiProvider;
    this.recordingShareRepositoryProvider = recordingShareRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.authApiProvider = authApiProvider;
  }

  @Override
  public void injectMembers(FileDetailActivity instance) {
    // Each get() runs at injection time, in this fixed order. If one throws, the fields assigned
    // before it keep their values and the later fields stay unset.
    injectDeliverablesApi(instance, deliverablesApiProvider.get());
    injectRecordingShareRepository(instance, recordingShareRepositoryProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
    injectAuthApi(instance, authApiProvider.get());
  }

  public static MembersInjector<FileDetailActivity> create(
      Provider<DeliverablesApiService> deliverablesApiProvider,
      Provider<RecordingShareRepository> recordingShareRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<AuthApiService> authApiProvider) {
    return new FileDetailActivity_MembersInjector(deliverablesApiProvider, recordingShareRepositoryProvider, sessionRepositoryProvider, authApiProvider);
  }

  /**
   * This is a plain assignment with no check, so passing null leaves the field null.
   */
  public static void injectDeliverablesApi(FileDetailActivity instance,
      DeliverablesApiService deliverablesApi) {
    instance.deliverablesApi = deliverablesApi;
  }

  public static void injectRecordingShareRepository(FileDetailActivity instance,
      RecordingShareRepository recordingShareRepository) {
    instance.recordingShareRepository = recordingShareRepository;
  }

  public static void injectSessionRepository(FileDetailActivity instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }

  public static void injectAuthApi(FileDetailActivity instance, AuthApiService authApi) {
    instance.authApi = authApi;
  }
}
