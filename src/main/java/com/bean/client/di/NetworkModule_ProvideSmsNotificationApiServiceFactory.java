/*
 * Produces a SmsNotificationApiService from the NetworkServiceLocator through
 * NetworkModule.INSTANCE. The locator provider is held unresolved until get(), which resolves it
 * and calls the static provideSmsNotificationApiService. Code that already has a locator can call
 * that static method directly.
 */
package com.bean.client.di;

import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.SmsNotificationApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideSmsNotificationApiServiceFactory implements Factory<SmsNotificationApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideSmsNotificationApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public SmsNotificationApiService get() {
    // Each call resolves the locator again, since the factory stores no service.
    return provideSmsNotificationApiService(networkServiceLocatorProvider.get());
  }

  public static NetworkModule_ProvideSmsNotificationApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideSmsNotificationApiServiceFactory(networkServiceLocatorProvider);
  }

  public static SmsNotificationApiService provideSmsNotificationApiService(
      NetworkServiceLocator networkServiceLocator) {
    // A null module result throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSmsNotificationApiService(networkServiceLocator));
  }
}
