/*
 * Creates a ProfileFavoritesViewModel from one ProfileFavoritesRepository provider. It gives
 * Dagger a Factory whose get builds a new view model on every call.
 */
package com.bean.client.me.ui;

import com.bean.client.me.data.ProfileFavoritesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileFavoritesViewModel_Factory implements Factory<ProfileFavoritesViewModel> {
  private final Provider<ProfileFavoritesRepository> repositoryProvider;

  private ProfileFavoritesViewModel_Factory(
      Provider<ProfileFavoritesRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * The repository provider is read on each call. A scoped provider hands every view model the
   * same repository; an unscoped one hands each a new one.
   */
  @Override
  public ProfileFavoritesViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ProfileFavoritesViewModel_Factory create(
      Provider<ProfileFavoritesRepository> repositoryProvider) {
    return new ProfileFavoritesViewModel_Factory(repositoryProvider);
  }

  public static ProfileFavoritesViewModel newInstance(ProfileFavoritesRepository repository) {
    return new ProfileFavoritesViewModel(repository);
  }
}
