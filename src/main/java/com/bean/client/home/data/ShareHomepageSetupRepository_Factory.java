/*
 * Builds ShareHomepageSetupRepository objects for Dagger: create stores a provider of
 * ShareApiService, and each get() pulls a service from that provider and hands it to newInstance,
 * which calls the repository constructor.
 */
package com.bean.client.home.data;

import com.bean.client.data.remote.ShareApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShareHomepageSetupRepository_Factory implements Factory<ShareHomepageSetupRepository> {
  private final Provider<ShareApiService> shareApiProvider;

  private ShareHomepageSetupRepository_Factory(Provider<ShareApiService> shareApiProvider) {
    this.shareApiProvider = shareApiProvider;
  }

  @Override
  public ShareHomepageSetupRepository get() {
    // The provider is consulted on every call, and newInstance constructs a new repository each
    // time.
    return newInstance(shareApiProvider.get());
  }

  public static ShareHomepageSetupRepository_Factory create(
      Provider<ShareApiService> shareApiProvider) {
    return new ShareHomepageSetupRepository_Factory(shareApiProvider);
  }

  /**
   * Builds the repository directly from a ShareApiService the caller already holds, without a
   * provider.
   */
  public static ShareHomepageSetupRepository newInstance(ShareApiService shareApi) {
    return new ShareHomepageSetupRepository(shareApi);
  }
}
