/*
 * Registers MeViewModel in Hilt's ViewModel maps under a lazy class key. BindsModule maps the key
 * to the MeViewModel instance as a ViewModel. KeyModule maps the same key to true, which marks the
 * class as available to Hilt's ViewModel lookup.
 */
package com.bean.client.me.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MeViewModel_HiltModules {
  private MeViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(MeViewModel.class)
    public abstract ViewModel binds(MeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(MeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
