/*
 * Builds HomeViewModel instances for Dagger from six providers: an Android Context, the home
 * records repository, the unread-badge store, the session repository, and the auth and user API
 * services. create captures the providers. get asks every provider for a value each time it is
 * called and passes the values to newInstance, which is the only place in this class that calls
 * the HomeViewModel constructor. Nothing is cached here, so two get calls produce two separate
 * view models.
 */
package com.bean.client.home.ui;

import android.content.Context;

import com.bean.client.data.notification.NotificationUnreadBadgeStore;
import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.remote.UserApiService;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.home.domain.HomeRecordsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<HomeRecordsRepository> recordsRepositoryProvider;

  private final Provider<NotificationUnreadBadgeStore> notificationBadgeStoreProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<AuthApiService> authApiProvider;

  private final Provider<UserApiService> userApiProvider;

  /**
   * Private, so factories come only from create. The providers are stored untouched, and none of
   * them runs until get is called.
   */
  private HomeViewModel_Factory(Provider<Context> appContextProvider,
      Provider<HomeRecordsRepository> recordsRepositoryProvider,
      Provider<NotificationUnreadBadgeStore> notificationBadgeStoreProvider,
      Provider<SessionRepository> sessionRepositoryProvider, Provider<AuthApiService> authApiProvider,
      Provider<UserApiService> userApiProvider) {
    this.appContextProvider = appContextProvider;
    this.recordsRepositoryProvider = recordsRepositoryProvider;
    this.notificationBadgeStoreProvider = notificationBadgeStoreProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.authApiProvider = authApiProvider;
    this.userApiProvider = userApiProvider;
  }

  @Override
  public HomeViewModel get() {
    // The arguments are resolved left to right in the order of the constructor's parameters. If a
    // provider throws, the ones after it are never asked and no view model is built.
    return newInstance(appContextProvider.get(), recordsRepositoryProvider.get(), notificationBadgeStoreProvider.get(), sessionRepositoryProvider.get(), authApiProvider.get(), userApiProvider.get());
  }

  /**
   * Called by the component to wire the factory. Adding or removing a HomeViewModel constructor
   * parameter means changing this signature, the fields, get and newInstance together.
   */
  public static HomeViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<HomeRecordsRepository> recordsRepositoryProvider,
      Provider<NotificationUnreadBadgeStore> notificationBadgeStoreProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<AuthApiService> authApiProvider, Provider<UserApiService> userApiProvider) {
    return new HomeViewModel_Factory(appContextProvider, recordsRepositoryProvider, notificationBadgeStoreProvider, sessionRepositoryProvider, authApiProvider, userApiProvider);
  }

  /**
   * Builds the view model straight from ready values, without any providers. It is the single call
   * site of the constructor, so a signature change shows up here first.
   */
  public static HomeViewModel newInstance(Context appContext,
      HomeRecordsRepository recordsRepository, NotificationUnreadBadgeStore notificationBadgeStore,
      SessionRepository sessionRepository, AuthApiService authApi, UserApiService userApi) {
    return new HomeViewModel(appContext, recordsRepository, notificationBadgeStore, sessionRepository, authApi, userApi);
  }
}
