/*
 * Supplies KeyModule's true flag for MyHomepageViewModel as a Dagger Factory; get and the static
 * provide both delegate to KeyModule.provide.
 */
package com.bean.client.me.ui;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MyHomepageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  public MyHomepageViewModel_HiltModules_KeyModule_ProvideFactory() {
  }

  @Override
  public Boolean get() {
    return provide();
  }

  public static MyHomepageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns one shared instance. The nested holder class creates it on the first
    // call, and class initialization makes that thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyHomepageViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MyHomepageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyHomepageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
