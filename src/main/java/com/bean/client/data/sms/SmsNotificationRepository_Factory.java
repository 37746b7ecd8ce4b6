/*
 * Supplies SmsNotificationRepository to Dagger from a SmsNotificationApiService provider. create
 * stores the provider, and each get() fetches an API service and passes it to newInstance, which
 * builds a new repository on every call.
 */
package com.bean.client.data.sms;

import com.bean.client.data.remote.SmsNotificationApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SmsNotificationRepository_Factory implements Factory<SmsNotificationRepository> {
  private final Provider<SmsNotificationApiService> apiProvider;

  private SmsNotificationRepository_Factory(Provider<SmsNotificationApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SmsNotificationRepository get() {
    return newInstance(apiProvider.get());
  }

  public static SmsNotificationRepository_Factory create(
      Provider<SmsNotificationApiService> apiProvider) {
    return new SmsNotificationRepository_Factory(apiProvider);
  }

  /**
   * Usable without providers when the API service is already in hand.
   */
  public static SmsNotificationRepository newInstance(SmsNotificationApiService api) {
    return new SmsNotificationRepository(api);
  }
}
