/*
 * Supplies KeyModule's constant true as a boxed Boolean through Dagger's Factory interface, using
 * one shared instance with no state.
 */
package com.bean.client.me.ui;

import dagger.internal.Factory;

public final class ProfileFavoritesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProfileFavoritesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the single instance from InstanceHolder. The factory has no state, so sharing it is
    // harmless.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProfileFavoritesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only on first access, which gives lazy, thread-safe creation
   * of INSTANCE without locks.
   */
  private static final class InstanceHolder {
    static final ProfileFavoritesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfileFavoritesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
