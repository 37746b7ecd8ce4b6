/*
 * Supplies a MetaApiService that NetworkModule.INSTANCE takes from the NetworkServiceLocator.
 * get() resolves the locator provider and delegates to the static provideMetaApiService.
 */
package com.bean.client.di;

import com.bean.client.data.remote.MetaApiService;
import com.bean.client.data.remote.NetworkServiceLocator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideMetaApiServiceFactory implements Factory<MetaApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideMetaApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public MetaApiService get() {
    return provideMetaApiService(networkServiceLocatorProvider.get());
  }

  /**
   * Static entry point, because the constructor is private. The caller passes a provider, which is
   * not invoked here.
   */
  public static NetworkModule_ProvideMetaApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideMetaApiServiceFactory(networkServiceLocatorProvider);
  }

  public static MetaApiService provideMetaApiService(NetworkServiceLocator networkServiceLocator) {
    // Null results from the module are rejected with a NullPointerException, and no value is kept
    // between calls.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMetaApiService(networkServiceLocator));
  }
}
