/*
 * Hands out a DeliverablesApiService obtained from the NetworkServiceLocator through
 * NetworkModule.INSTANCE. get() resolves the locator provider at call time and forwards to the
 * static method, which other code can call directly when it already has a locator.
 */
package com.bean.client.di;

import com.bean.client.data.remote.DeliverablesApiService;
import com.bean.client.data.remote.NetworkServiceLocator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideDeliverablesApiServiceFactory implements Factory<DeliverablesApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideDeliverablesApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public DeliverablesApiService get() {
    // Nothing is cached here, so each call resolves the locator and asks the module again.
    return provideDeliverablesApiService(networkServiceLocatorProvider.get());
  }

  public static NetworkModule_ProvideDeliverablesApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideDeliverablesApiServiceFactory(networkServiceLocatorProvider);
  }

  public static DeliverablesApiService provideDeliverablesApiService(
      NetworkServiceLocator networkServiceLocator) {
    // The module result is null-checked, and a null becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDeliverablesApiService(networkServiceLocator));
  }
}
