/*
 * Supplies AppStreamingAsrRecognizer objects to Dagger from a session repository and a Context.
 * create keeps the two providers, and get resolves both and calls newInstance, which runs the
 * constructor.
 */
package com.bean.client.asr.domain;

import android.content.Context;

import com.bean.client.data.session.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppStreamingAsrRecognizer_Factory implements Factory<AppStreamingAsrRecognizer> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<Context> contextProvider;

  private AppStreamingAsrRecognizer_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<Context> contextProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppStreamingAsrRecognizer get() {
    // The session repository is resolved before the context, matching the constructor's parameter
    // order. Each get call builds a new recognizer.
    return newInstance(sessionRepositoryProvider.get(), contextProvider.get());
  }

  public static AppStreamingAsrRecognizer_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider, Provider<Context> contextProvider) {
    return new AppStreamingAsrRecognizer_Factory(sessionRepositoryProvider, contextProvider);
  }

  public static AppStreamingAsrRecognizer newInstance(SessionRepository sessionRepository,
      Context context) {
    return new AppStreamingAsrRecognizer(sessionRepository, context);
  }
}
