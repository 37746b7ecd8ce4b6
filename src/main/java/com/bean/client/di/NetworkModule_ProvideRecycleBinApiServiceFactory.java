/*
 * Provides a RecycleBinApiService that NetworkModule.INSTANCE takes from the
 * NetworkServiceLocator. get() resolves the stored locator provider and hands the locator to the
 * static provideRecycleBinApiService.
 */
package com.bean.client.di;

import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.RecycleBinApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideRecycleBinApiServiceFactory implements Factory<RecycleBinApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideRecycleBinApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public RecycleBinApiService get() {
    return provideRecycleBinApiService(networkServiceLocatorProvider.get());
  }

  /**
   * The private constructor makes this the only way to build the factory. The provider is stored
   * without being called.
   */
  public static NetworkModule_ProvideRecycleBinApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideRecycleBinApiServiceFactory(networkServiceLocatorProvider);
  }

  public static RecycleBinApiService provideRecycleBinApiService(
      NetworkServiceLocator networkServiceLocator) {
    // A null return from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRecycleBinApiService(networkServiceLocator));
  }
}
