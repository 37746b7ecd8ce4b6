/*
 * Supplies MeRepository instances to Dagger from four providers: the auth, user and notification
 * API services and a network service locator. create stores the providers. get resolves all four
 * on every call and passes them to newInstance, which calls the constructor. Nothing here caches a
 * result, so each get returns a new repository unless the component caches what this factory
 * returns.
 */
package com.bean.client.me.data;

import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.NotificationApiService;
import com.bean.client.data.remote.UserApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MeRepository_Factory implements Factory<MeRepository> {
  private final Provider<AuthApiService> authApiProvider;

  private final Provider<UserApiService> userApiProvider;

  private final Provider<NotificationApiService> notificationApiProvider;

  private final Provider<NetworkServiceLocator> networkServiceLocatorProvider;

  /**
   * Private, so construction goes through create. It stores the providers without resolving them.
   */
  private MeRepository_Factory(Provider<AuthApiService> authApiProvider,
      Provider<UserApiService> userApiProvider,
      Provider<NotificationApiService> notificationApiProvider,
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    this.authApiProvider = authApiProvider;
    this.userApiProvider = userApiProvider;
    this.notificationApiProvider = notificationApiProvider;
    this.networkServiceLocatorProvider = networkServiceLocatorProvider;
  }

  @Override
  public MeRepository get() {
    // The providers are resolved in the order of the constructor's parameters. A provider that
    // throws stops construction before any repository exists.
    return newInstance(authApiProvider.get(), userApiProvider.get(), notificationApiProvider.get(), networkServiceLocatorProvider.get());
  }

  public static MeRepository_Factory create(Provider<AuthApiService> authApiProvider,
      Provider<UserApiService> userApiProvider,
      Provider<NotificationApiService> notificationApiProvider,
      Provider<NetworkServiceLocator> networkServiceLocatorProvider) {
    return new MeRepository_Factory(authApiProvider, userApiProvider, notificationApiProvider, networkServiceLocatorProvider);
  }

  /**
   * Builds the repository directly from ready services. If a MeRepository constructor parameter is
   * added, this method, get, create and the fields all need the same change.
   */
  public static MeRepository newInstance(AuthApiService authApi, UserApiService userApi,
      NotificationApiService notificationApi, NetworkServiceLocator networkServiceLocator) {
    return new MeRepository(authApi, userApi, notificationApi, networkServiceLocator);
  }
}
