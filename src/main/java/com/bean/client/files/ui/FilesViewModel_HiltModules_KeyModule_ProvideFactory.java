/*
 * Supplies the KeyModule flag as a Factory. The get method calls provide, which delegates to
 * KeyModule.provide(). Every call to create returns the same shared instance.
 */
package com.bean.client.files.ui;

import dagger.internal.Factory;

public final class FilesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FilesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FilesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building the shared factory until create first reads INSTANCE, relying
   * on lazy class initialization.
   */
  private static final class InstanceHolder {
    static final FilesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FilesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
