/*
 * Produces the NotificationApiService from the NetworkServiceLocator through
 * NetworkModule.INSTANCE. This is the same service type that the unread badge store factory in
 * this package takes as input. get() resolves the locator provider when called and forwards it to
 * the static method.
 */
package com.bean.client.di;

import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.NotificationApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideNotificationApiServiceFactory implements Factory<NotificationApiService> {
  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  private NetworkModule_ProvideNotificationApiServiceFactory(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public NotificationApiService get() {
    // Nothing is stored, so each call resolves the locator and asks the module again.
    return provideNotificationApiService(networkServiceLocatorProvider.get());
  }

  public static NetworkModule_ProvideNotificationApiServiceFactory create(
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new NetworkModule_ProvideNotificationApiServiceFactory(networkServiceLocatorProvider);
  }

  public static NotificationApiService provideNotificationApiService(
      NetworkServiceLocator networkServiceLocator) {
    // A null service from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNotificationApiService(networkServiceLocator));
  }
}
