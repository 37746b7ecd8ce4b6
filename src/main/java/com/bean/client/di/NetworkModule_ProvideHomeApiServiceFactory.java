/*
 * Returns the HomeApiService that NetworkModule.INSTANCE derives from a NetworkServiceLocator. The
 * locator comes from the stored provider when get() runs, not when the factory is created.
 */
package com.bean.client.di;

import com.bean.client.data.remote.HomeApiService;
import com.bean.client.data.remote.NetworkServiceLocator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideHomeApiServiceFactory implements Factory<HomeApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideHomeApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    // Only the provider is kept, and resolving it waits until get().
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public HomeApiService get() {
    return provideHomeApiService(networkServiceLocatorProvider.get());
  }

  public static NetworkModule_ProvideHomeApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideHomeApiServiceFactory(networkServiceLocatorProvider);
  }

  public static HomeApiService provideHomeApiService(NetworkServiceLocator networkServiceLocator) {
    // A null from the module method is reported as a NullPointerException instead of reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideHomeApiService(networkServiceLocator));
  }
}
