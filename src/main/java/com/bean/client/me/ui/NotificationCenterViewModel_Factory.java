/*
 * Builds NotificationCenterViewModel instances for Dagger from five providers: the Application,
 * the auth API, the notification API, the session repository and the unread-badge store. create
 * stores the providers. Each get call draws one value from each provider in constructor order and
 * passes them to newInstance, which calls the view model's constructor.
 */
package com.bean.client.me.ui;

import android.app.Application;

import com.bean.client.data.notification.NotificationUnreadBadgeStore;
import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.remote.NotificationApiService;
import com.bean.client.data.session.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationCenterViewModel_Factory implements Factory<NotificationCenterViewModel> {
  // The fields hold providers rather than resolved values, so each get call asks every provider
  // again.
  private final Provider<Application> applicationProvider;

  private final Provider<AuthApiService> authApiProvider;

  private final Provider<NotificationApiService> notificationApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<NotificationUnreadBadgeStore> notificationBadgeStoreProvider;

  private NotificationCenterViewModel_Factory(Provider<Application> applicationProvider,
      Provider<AuthApiService> authApiProvider,
      Provider<NotificationApiService> notificationApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<NotificationUnreadBadgeStore> notificationBadgeStoreProvider) {
    this.applicationProvider = applicationProvider;
    this.authApiProvider = authApiProvider;
    this.notificationApiProvider = notificationApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.notificationBadgeStoreProvider = notificationBadgeStoreProvider;
  }

  @Override
  public NotificationCenterViewModel get() {
    // The provider calls run left to right. If one throws, the later providers are not called and
    // no view model is built.
    return newInstance(applicationProvider.get(), authApiProvider.get(), notificationApiProvider.get(), sessionRepositoryProvider.get(), notificationBadgeStoreProvider.get());
  }

  // Each call returns a new factory. The parameter order must match the private constructor.
  public static NotificationCenterViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<AuthApiService> authApiProvider,
      Provider<NotificationApiService> notificationApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<NotificationUnreadBadgeStore> notificationBadgeStoreProvider) {
    return new NotificationCenterViewModel_Factory(applicationProvider, authApiProvider, notificationApiProvider, sessionRepositoryProvider, notificationBadgeStoreProvider);
  }

  // Builds the view model directly from dependencies the caller already holds; the arguments pass
  // through unchanged.
  public static NotificationCenterViewModel newInstance(Application application,
      AuthApiService authApi, NotificationApiService notificationApi,
      SessionRepository sessionRepository, NotificationUnreadBadgeStore notificationBadgeStore) {
    return new NotificationCenterViewModel(application, authApi, notificationApi, sessionRepository, notificationBadgeStore);
  }
}
