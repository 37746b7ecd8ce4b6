/*
 * Registers FilesViewModel in two class-keyed maps. BindsModule adds the view model itself under
 * the ViewModel type. KeyModule adds a boolean under the same FilesViewModel key.
 */
package com.bean.client.files.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FilesViewModel_HiltModules {
  private FilesViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FilesViewModel.class)
    public abstract ViewModel binds(FilesViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FilesViewModel.class)
    public static boolean provide() {
      // Always true; the entry only marks the class key as present.
      return true;
    }
  }
}
