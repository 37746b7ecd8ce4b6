/*
 * Builds DefaultGuestRealtimeTokenProvider objects from two Provider handles, one for
 * AuthApiService and one for SessionRepository. The constructor is private, so create is the only
 * way to get a factory. Each get call resolves both providers and hands the values to newInstance,
 * which calls the constructor directly.
 */
package com.bean.client.voice.domain.usecase;

import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.session.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DefaultGuestRealtimeTokenProvider_Factory implements Factory<DefaultGuestRealtimeTokenProvider> {
  private final Provider<AuthApiService> authApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private DefaultGuestRealtimeTokenProvider_Factory(Provider<AuthApiService> authApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.authApiProvider = authApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public DefaultGuestRealtimeTokenProvider get() {
    // Each call resolves both providers again and builds a new token provider, so the factory
    // never caches an instance itself.
    return newInstance(authApiProvider.get(), sessionRepositoryProvider.get());
  }

  public static DefaultGuestRealtimeTokenProvider_Factory create(
      Provider<AuthApiService> authApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new DefaultGuestRealtimeTokenProvider_Factory(authApiProvider, sessionRepositoryProvider);
  }

  public static DefaultGuestRealtimeTokenProvider newInstance(AuthApiService authApi,
      SessionRepository sessionRepository) {
    return new DefaultGuestRealtimeTokenProvider(authApi, sessionRepository);
  }
}
