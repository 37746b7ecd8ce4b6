/*
 * Registers PersonalLexiconViewModel under its class in two Dagger map multibindings with lazy
 * class keys. BindsModule maps that key to the view model binding itself. KeyModule maps the same
 * key to a constant true.
 */
package com.bean.client.me.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PersonalLexiconViewModel_HiltModules {
  private PersonalLexiconViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PersonalLexiconViewModel.class)
    public abstract ViewModel binds(PersonalLexiconViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is a constant, so this entry only records that the key is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PersonalLexiconViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
