/*
 * Supplies a RecordingDetailApiService obtained from the NetworkServiceLocator through
 * NetworkModule.INSTANCE. get() resolves the locator at call time and forwards it to the static
 * provideRecordingDetailApiService.
 */
package com.bean.client.di;

import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.RecordingDetailApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideRecordingDetailApiServiceFactory implements Factory<RecordingDetailApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideRecordingDetailApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public RecordingDetailApiService get() {
    // The factory holds only the locator provider, so every call resolves it afresh and asks the
    // module again.
    return provideRecordingDetailApiService(networkServiceLocatorProvider.get());
  }

  public static NetworkModule_ProvideRecordingDetailApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideRecordingDetailApiServiceFactory(networkServiceLocatorProvider);
  }

  /**
   * Usable without a factory instance when a locator is already in hand. A null from the module
   * throws a NullPointerException.
   */
  public static RecordingDetailApiService provideRecordingDetailApiService(
      NetworkServiceLocator networkServiceLocator) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRecordingDetailApiService(networkServiceLocator));
  }
}
