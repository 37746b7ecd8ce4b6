/*
 * Supplies KeyModule's true flag for MeViewModel as a Dagger Factory; get and the static provide
 * both delegate to KeyModule.provide.
 */
package com.bean.client.me.ui;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  public MeViewModel_HiltModules_KeyModule_ProvideFactory() {
  }

  @Override
  public Boolean get() {
    return provide();
  }

  public static MeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns one shared instance. The holder class builds it on the first call, and
    // class initialization makes that thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
