/*
 * Injects a streaming ASR recognizer and the session repository into an already constructed
 * PersonalLexiconFragment. create wraps the two providers. Each injectMembers call pulls one value
 * from each provider and writes it through a public static setter, so either field can also be set
 * on its own.
 */
package com.bean.client.me.ui;

import com.bean.client.asr.domain.AppStreamingAsrRecognizer;
import com.bean.client.data.session.SessionRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PersonalLexiconFragment_MembersInjector implements MembersInjector<PersonalLexiconFragment> {
  private final Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private PersonalLexiconFragment_MembersInjector(
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.appStreamingAsrRecognizerProvider = appStreamingAsrRecognizerProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public void injectMembers(PersonalLexiconFragment instance) {
    // The recognizer is set before the session repository. If the recognizer's provider throws,
    // the session field is left as it was.
    injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizerProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
  }

  public static MembersInjector<PersonalLexiconFragment> create(
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new PersonalLexiconFragment_MembersInjector(appStreamingAsrRecognizerProvider, sessionRepositoryProvider);
  }

  // Both setters write the fragment's fields directly, so those fields must be at least
  // package-visible. Null is stored without a check.
  public static void injectAppStreamingAsrRecognizer(PersonalLexiconFragment instance,
      AppStreamingAsrRecognizer appStreamingAsrRecognizer) {
    instance.appStreamingAsrRecognizer = appStreamingAsrRecognizer;
  }

  public static void injectSessionRepository(PersonalLexiconFragment instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }
}
