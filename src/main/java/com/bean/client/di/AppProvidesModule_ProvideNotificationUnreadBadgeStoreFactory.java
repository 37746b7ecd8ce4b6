/*
 * Builds a NotificationUnreadBadgeStore by taking a NotificationApiService and a SessionRepository
 * from their providers and passing both to AppProvidesModule.INSTANCE. get() resolves the two
 * providers and delegates to the static provideNotificationUnreadBadgeStore, which code can also
 * call directly when it already holds both dependencies.
 */
package com.bean.client.di;

import com.bean.client.data.notification.NotificationUnreadBadgeStore;
import com.bean.client.data.remote.NotificationApiService;
import com.bean.client.data.session.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppProvidesModule_ProvideNotificationUnreadBadgeStoreFactory implements Factory<NotificationUnreadBadgeStore> {
  private final Provider<NotificationApiService> notificationApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * Private, so instances come only through create(). The providers are stored but not resolved,
   * so nothing is built until get() runs.
   */
  private AppProvidesModule_ProvideNotificationUnreadBadgeStoreFactory(
      Provider<NotificationApiService> notificationApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.notificationApiProvider = notificationApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public NotificationUnreadBadgeStore get() {
    // The API service provider is resolved before the session repository. No result is kept, so
    // each call asks both providers and the module again.
    return provideNotificationUnreadBadgeStore(notificationApiProvider.get(), sessionRepositoryProvider.get());
  }

  public static AppProvidesModule_ProvideNotificationUnreadBadgeStoreFactory create(
      Provider<NotificationApiService> notificationApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new AppProvidesModule_ProvideNotificationUnreadBadgeStoreFactory(notificationApiProvider, sessionRepositoryProvider);
  }

  public static NotificationUnreadBadgeStore provideNotificationUnreadBadgeStore(
      NotificationApiService notificationApi, SessionRepository sessionRepository) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive a null store.
    return Preconditions.checkNotNullFromProvides(AppProvidesModule.INSTANCE.provideNotificationUnreadBadgeStore(notificationApi, sessionRepository));
  }
}
