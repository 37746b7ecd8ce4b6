/*
 * Produces a BeanApi from the NetworkServiceLocator through NetworkModule.INSTANCE, resolving the
 * locator provider inside get() rather than at construction.
 */
package com.bean.client.di;

import com.bean.client.data.remote.BeanApi;
import com.bean.client.data.remote.NetworkServiceLocator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideBeanApiFactory implements Factory<BeanApi> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideBeanApiFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public BeanApi get() {
    return provideBeanApi(networkServiceLocatorProvider.get());
  }

  /**
   * The only way to build the factory, since the constructor is private. It stores the provider
   * without calling it.
   */
  public static NetworkModule_ProvideBeanApiFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideBeanApiFactory(networkServiceLocatorProvider);
  }

  public static BeanApi provideBeanApi(NetworkServiceLocator networkServiceLocator) {
    // A null BeanApi from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBeanApi(networkServiceLocator));
  }
}
