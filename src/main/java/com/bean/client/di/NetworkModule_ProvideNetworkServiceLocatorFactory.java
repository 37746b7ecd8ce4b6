/*
 * Turns a NetworkServiceProvider into a NetworkServiceLocator by passing it to
 * NetworkModule.INSTANCE. A NetworkServiceLocator is the input the API-service factories in this
 * package take. get() resolves the service provider at call time and delegates to the static
 * provideNetworkServiceLocator.
 */
package com.bean.client.di;

import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.NetworkServiceProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideNetworkServiceLocatorFactory implements Factory<NetworkServiceLocator> {
  private final Provider<NetworkServiceProvider> networkServiceProvider;

  private NetworkModule_ProvideNetworkServiceLocatorFactory(
      Provider<NetworkServiceProvider> networkServiceProvider) {
    this.networkServiceProvider = networkServiceProvider;
  }

  @Override
  public NetworkServiceLocator get() {
    // No locator is cached here, so each call asks the service provider and the module again.
    return provideNetworkServiceLocator(networkServiceProvider.get());
  }

  public static NetworkModule_ProvideNetworkServiceLocatorFactory create(
      Provider<NetworkServiceProvider> networkServiceProvider) {
    return new NetworkModule_ProvideNetworkServiceLocatorFactory(networkServiceProvider);
  }

  public static NetworkServiceLocator provideNetworkServiceLocator(
      NetworkServiceProvider networkServiceProvider) {
    // A null from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNetworkServiceLocator(networkServiceProvider));
  }
}
