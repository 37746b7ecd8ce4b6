/*
 * Fills a SplashFragment's session repository field for Dagger. injectMembers takes one repository
 * from the stored provider on each call and passes it to the static setter.
 */
package com.bean.client.account.ui;

import com.bean.client.data.session.SessionRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SplashFragment_MembersInjector implements MembersInjector<SplashFragment> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private SplashFragment_MembersInjector(Provider<SessionRepository> sessionRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public void injectMembers(SplashFragment instance) {
    injectSessionRepository(instance, sessionRepositoryProvider.get());
  }

  public static MembersInjector<SplashFragment> create(
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new SplashFragment_MembersInjector(sessionRepositoryProvider);
  }

  public static void injectSessionRepository(SplashFragment instance,
      SessionRepository sessionRepository) {
    // Writes the field directly, so SplashFragment's field must be non-private and reachable from
    // this package.
    instance.sessionRepository = sessionRepository;
  }
}
