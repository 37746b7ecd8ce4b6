/*
 * Holds the class-name string used as MeViewModel's lazy map key for BindsModule.
 */
package com.bean.client.me.ui;

public final class MeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.bean.client.me.ui.MeViewModel";
}
