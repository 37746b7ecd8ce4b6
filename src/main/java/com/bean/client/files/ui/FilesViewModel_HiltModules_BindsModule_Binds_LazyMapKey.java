/*
 * Records FilesViewModel's fully qualified class name for the BindsModule map key.
 */
package com.bean.client.files.ui;

public final class FilesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FilesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.bean.client.files.ui.FilesViewModel";
}
