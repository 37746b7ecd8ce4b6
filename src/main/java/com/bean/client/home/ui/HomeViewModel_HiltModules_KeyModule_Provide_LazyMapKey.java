package com.bean.client.home.ui;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Class name used as the lazy map key for HomeViewModel.
  public static String lazyClassKeyName = "com.bean.client.home.ui.HomeViewModel";

  /**
   * Keeps a typed reference so the class named above is retained.
   */
  static HomeViewModel keepFieldType;
}
