/*
 * Yields an AuthApiService taken from a NetworkServiceLocator through NetworkModule.INSTANCE. The
 * locator is fetched only inside get(), so the factory can be created before the locator exists.
 * Each get() fetches it again and the factory keeps nothing.
 */
package com.bean.client.di;

import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.remote.NetworkServiceLocator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideAuthApiServiceFactory implements Factory<AuthApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideAuthApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public AuthApiService get() {
    return provideAuthApiService(networkServiceLocatorProvider.get());
  }

  public static NetworkModule_ProvideAuthApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideAuthApiServiceFactory(networkServiceLocatorProvider);
  }

  /**
   * Static path for callers that already hold a locator. The module's return value is
   * null-checked, and a null becomes a NullPointerException.
   */
  public static AuthApiService provideAuthApiService(NetworkServiceLocator networkServiceLocator) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthApiService(networkServiceLocator));
  }
}
