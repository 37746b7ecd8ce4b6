/*
 * Supplies MyHomepageRepository to Dagger from a single ShareApiService provider. get resolves the
 * provider on every call and passes the service to newInstance, so each call returns a new
 * repository.
 */
package com.bean.client.me.data;

import com.bean.client.data.remote.ShareApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MyHomepageRepository_Factory implements Factory<MyHomepageRepository> {
  private final Provider<ShareApiService> shareApiProvider;

  private MyHomepageRepository_Factory(Provider<ShareApiService> shareApiProvider) {
    this.shareApiProvider = shareApiProvider;
  }

  @Override
  public MyHomepageRepository get() {
    return newInstance(shareApiProvider.get());
  }

  public static MyHomepageRepository_Factory create(Provider<ShareApiService> shareApiProvider) {
    return new MyHomepageRepository_Factory(shareApiProvider);
  }

  /**
   * Builds the repository directly from a ready ShareApiService, without any provider.
   */
  public static MyHomepageRepository newInstance(ShareApiService shareApi) {
    return new MyHomepageRepository(shareApi);
  }
}
