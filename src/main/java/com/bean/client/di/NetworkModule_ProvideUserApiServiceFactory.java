/*
 * Builds a UserApiService from a NetworkServiceLocator by delegating to NetworkModule.INSTANCE.
 * create() wraps the locator's provider, and get() resolves it and forwards it to the static
 * provide method.
 */
package com.bean.client.di;

import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.UserApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideUserApiServiceFactory implements Factory<UserApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideUserApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public UserApiService get() {
    // The locator is resolved on each call, so whether callers share one service depends on that
    // provider and the module, not on this class.
    return provideUserApiService(networkServiceLocatorProvider.get());
  }

  public static NetworkModule_ProvideUserApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideUserApiServiceFactory(networkServiceLocatorProvider);
  }

  public static UserApiService provideUserApiService(
      NetworkServiceLocator networkServiceLocator) {
    // A null result from the module fails fast here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUserApiService(networkServiceLocator));
  }
}
