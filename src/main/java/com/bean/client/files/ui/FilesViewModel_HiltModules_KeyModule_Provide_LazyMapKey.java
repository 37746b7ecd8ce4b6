/*
 * Records FilesViewModel's fully qualified class name for the KeyModule map key.
 */
package com.bean.client.files.ui;

public final class FilesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FilesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.bean.client.files.ui.FilesViewModel";
}
