/*
 * Holds HistoryViewModel's class name as the lazy map key for its BindsModule binding.
 */
package com.bean.client.history.ui;

public final class HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.bean.client.history.ui.HistoryViewModel";

  static HistoryViewModel keepFieldType;
}
