/*
 * Supplies a SessionRepository built from an Android Context by handing the context to
 * AppProvidesModule.INSTANCE. get() resolves the context provider on each call and forwards the
 * context to the static provideSessionRepository.
 */
package com.bean.client.di;

import android.content.Context;

import com.bean.client.data.session.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppProvidesModule_ProvideSessionRepositoryFactory implements Factory<SessionRepository> {
  private final Provider<Context> contextProvider;

  private AppProvidesModule_ProvideSessionRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionRepository get() {
    return provideSessionRepository(contextProvider.get());
  }

  public static AppProvidesModule_ProvideSessionRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new AppProvidesModule_ProvideSessionRepositoryFactory(contextProvider);
  }

  public static SessionRepository provideSessionRepository(Context context) {
    // If the module method returns null, this throws a NullPointerException instead of passing the
    // null on.
    return Preconditions.checkNotNullFromProvides(AppProvidesModule.INSTANCE.provideSessionRepository(context));
  }
}
