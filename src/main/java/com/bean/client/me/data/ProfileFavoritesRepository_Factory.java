/*
 * Supplies ProfileFavoritesRepository to Dagger from one DeliverablesApiService provider. create
 * keeps the provider, get resolves it on each call, and newInstance passes the service to the
 * repository constructor, so every get yields a new repository.
 */
package com.bean.client.me.data;

import com.bean.client.data.remote.DeliverablesApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileFavoritesRepository_Factory implements Factory<ProfileFavoritesRepository> {
  private final Provider<DeliverablesApiService> deliverablesApiProvider;

  /**
   * Private, so factories are built only through create. The provider is stored but not called
   * here.
   */
  private ProfileFavoritesRepository_Factory(
      Provider<DeliverablesApiService> deliverablesApiProvider) {
    this.deliverablesApiProvider = deliverablesApiProvider;
  }

  @Override
  public ProfileFavoritesRepository get() {
    // If the provider fails or returns null, that result reaches the constructor unchanged,
    // because this factory adds no checks of its own.
    return newInstance(deliverablesApiProvider.get());
  }

  public static ProfileFavoritesRepository_Factory create(
      Provider<DeliverablesApiService> deliverablesApiProvider) {
    return new ProfileFavoritesRepository_Factory(deliverablesApiProvider);
  }

  public static ProfileFavoritesRepository newInstance(DeliverablesApiService deliverablesApi) {
    return new ProfileFavoritesRepository(deliverablesApi);
  }
}
