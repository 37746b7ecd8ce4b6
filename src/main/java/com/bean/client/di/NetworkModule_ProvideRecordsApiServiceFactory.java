/*
 * Returns the RecordsApiService that NetworkModule.INSTANCE takes from a NetworkServiceLocator,
 * resolving the locator provider inside get() rather than at construction.
 */
package com.bean.client.di;

import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.RecordsApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideRecordsApiServiceFactory implements Factory<RecordsApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideRecordsApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    // Kept unresolved, so creating the factory never touches the locator.
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public RecordsApiService get() {
    return provideRecordsApiService(networkServiceLocatorProvider.get());
  }

  public static NetworkModule_ProvideRecordsApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideRecordsApiServiceFactory(networkServiceLocatorProvider);
  }

  public static RecordsApiService provideRecordsApiService(NetworkServiceLocator networkServiceLocator) {
    // A null module result becomes a NullPointerException, and nothing is cached between calls.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRecordsApiService(networkServiceLocator));
  }
}
