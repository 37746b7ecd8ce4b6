/*
 * Supplies a ShareApiService taken from the NetworkServiceLocator through NetworkModule.INSTANCE.
 * get() resolves the locator when called and delegates to the static provideShareApiService.
 */
package com.bean.client.di;

import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.ShareApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideShareApiServiceFactory implements Factory<ShareApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideShareApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public ShareApiService get() {
    // No service is kept, so each call resolves the locator and asks the module again.
    return provideShareApiService(networkServiceLocatorProvider.get());
  }

  public static NetworkModule_ProvideShareApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideShareApiServiceFactory(networkServiceLocatorProvider);
  }

  public static ShareApiService provideShareApiService(NetworkServiceLocator networkServiceLocator) {
    // A null from the module is reported as a NullPointerException rather than returned.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideShareApiService(networkServiceLocator));
  }
}
