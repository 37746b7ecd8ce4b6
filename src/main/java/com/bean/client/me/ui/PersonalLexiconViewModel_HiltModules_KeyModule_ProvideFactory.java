/*
 * Supplies KeyModule's constant true as a boxed Boolean through Dagger's Factory interface, using
 * one shared instance with no state.
 */
package com.bean.client.me.ui;

import dagger.internal.Factory;

public final class PersonalLexiconViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PersonalLexiconViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the single instance held by InstanceHolder. The factory has no fields, so every
    // caller can share it.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PersonalLexiconViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM initializes INSTANCE the first time this class is accessed, which is
   * thread-safe without locking.
   */
  private static final class InstanceHolder {
    static final PersonalLexiconViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PersonalLexiconViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
