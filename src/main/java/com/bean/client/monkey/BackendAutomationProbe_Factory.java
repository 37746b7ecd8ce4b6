/*
 * Builds a BackendAutomationProbe from a NetworkServiceLocator and a SessionRepository supplied
 * through Dagger providers. create stores the two providers. get reads both at call time and
 * forwards them to newInstance, which calls the probe constructor. Every get therefore returns a
 * new probe, while the locator and repository it receives depend on how their providers are
 * scoped.
 */
package com.bean.client.monkey;

import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.session.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BackendAutomationProbe_Factory implements Factory<BackendAutomationProbe> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private BackendAutomationProbe_Factory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  /**
   * Providers are read in argument order, locator first. If the locator provider throws, the
   * session repository is never requested.
   */
  @Override
  public BackendAutomationProbe get() {
    return newInstance(networkServiceLocatorProvider.get(), sessionRepositoryProvider.get());
  }

  public static BackendAutomationProbe_Factory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new BackendAutomationProbe_Factory(networkServiceLocatorProvider, sessionRepositoryProvider);
  }

  /**
   * Static shortcut that runs the probe constructor with ready values and reads no provider.
   */
  public static BackendAutomationProbe newInstance(NetworkServiceLocator networkServiceLocator,
      SessionRepository sessionRepository) {
    return new BackendAutomationProbe(networkServiceLocator, sessionRepository);
  }
}
