/*
 * Registers VoiceViewModel in Hilt's view model maps. BindsModule maps the class key to the view
 * model binding, and KeyModule maps the same key to true so that the class is listed as
 * injectable.
 */
package com.bean.client.voice.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VoiceViewModel_HiltModules {
  private VoiceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VoiceViewModel.class)
    public abstract ViewModel binds(VoiceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VoiceViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
