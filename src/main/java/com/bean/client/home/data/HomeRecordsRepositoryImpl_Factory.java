/*
 * Builds HomeRecordsRepositoryImpl objects for Dagger: create stores a provider of HomeApiService,
 * and each get() pulls a service from that provider and passes it to newInstance, which calls the
 * repository constructor.
 */
package com.bean.client.home.data;

import com.bean.client.data.remote.HomeApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeRecordsRepositoryImpl_Factory implements Factory<HomeRecordsRepositoryImpl> {
  private final Provider<HomeApiService> homeApiProvider;

  private HomeRecordsRepositoryImpl_Factory(Provider<HomeApiService> homeApiProvider) {
    this.homeApiProvider = homeApiProvider;
  }

  @Override
  public HomeRecordsRepositoryImpl get() {
    // The provider is consulted on every call, and newInstance constructs a new repository each
    // time.
    return newInstance(homeApiProvider.get());
  }

  public static HomeRecordsRepositoryImpl_Factory create(
      Provider<HomeApiService> homeApiProvider) {
    return new HomeRecordsRepositoryImpl_Factory(homeApiProvider);
  }

  /**
   * Builds the repository directly from a HomeApiService the caller already holds, without going
   * through a provider.
   */
  public static HomeRecordsRepositoryImpl newInstance(HomeApiService homeApi) {
    return new HomeRecordsRepositoryImpl(homeApi);
  }
}
