/*
 * Registers RecycleBinViewModel with Hilt through two Dagger modules keyed by its class.
 * BindsModule puts the view model into the ViewModel map under that key, and KeyModule puts true
 * under the same key to mark the class as present.
 */
package com.bean.client.history.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RecycleBinViewModel_HiltModules {
  private RecycleBinViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RecycleBinViewModel.class)
    public abstract ViewModel binds(RecycleBinViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RecycleBinViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
