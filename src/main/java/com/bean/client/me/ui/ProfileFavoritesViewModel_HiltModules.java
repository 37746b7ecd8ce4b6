/*
 * Registers ProfileFavoritesViewModel under its class in two Dagger map multibindings with lazy
 * class keys. BindsModule maps that key to the view model binding, and KeyModule maps the same key
 * to a constant true.
 */
package com.bean.client.me.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileFavoritesViewModel_HiltModules {
  private ProfileFavoritesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfileFavoritesViewModel.class)
    public abstract ViewModel binds(ProfileFavoritesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value never varies, so this entry only marks the key as present in the map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ProfileFavoritesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
