/*
 * Holds the class-name string used as MyHomepageViewModel's lazy map key for KeyModule.
 */
package com.bean.client.me.ui;

public final class MyHomepageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MyHomepageViewModel keepFieldType;

  public static String lazyClassKeyName = "com.bean.client.me.ui.MyHomepageViewModel";
}
