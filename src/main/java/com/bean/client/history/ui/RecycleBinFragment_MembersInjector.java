/*
 * Fills a RecycleBinFragment's recognizer and session repository fields from two Dagger providers.
 * The create method stores the providers. Then injectMembers resolves the recognizer first and the
 * session repository second, passing each to a static setter that assigns the field directly.
 */
package com.bean.client.history.ui;

import com.bean.client.asr.domain.AppStreamingAsrRecognizer;
import com.bean.client.data.session.SessionRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class RecycleBinFragment_MembersInjector implements MembersInjector<RecycleBinFragment> {
  private final Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * Private, so it is reached only through create. It stores the providers without resolving them.
   */
  private RecycleBinFragment_MembersInjector(
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.appStreamingAsrRecognizerProvider = appStreamingAsrRecognizerProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public void injectMembers(RecycleBinFragment instance) {
    // If the recognizer provider throws, the session repository field is left unset.
    injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizerProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
  }

  public static MembersInjector<RecycleBinFragment> create(
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new RecycleBinFragment_MembersInjector(appStreamingAsrRecognizerProvider, sessionRepositoryProvider);
  }

  public static void injectAppStreamingAsrRecognizer(RecycleBinFragment instance,
      AppStreamingAsrRecognizer appStreamingAsrRecognizer) {
    // Plain assignment with no null check, overwriting any prior value. The field must be
    // non-private for this to compile.
    instance.appStreamingAsrRecognizer = appStreamingAsrRecognizer;
  }

  public static void injectSessionRepository(RecycleBinFragment instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }
}
