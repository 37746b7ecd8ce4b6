/*
 * Exposes KeyModule's constant true as a Dagger Factory for RecycleBinViewModel's key entry. The
 * create method returns one shared instance held in InstanceHolder, which the JVM initializes on
 * first use. The get method simply delegates to provide.
 */
package com.bean.client.history.ui;

import dagger.internal.Factory;

public final class RecycleBinViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RecycleBinViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RecycleBinViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final RecycleBinViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecycleBinViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
