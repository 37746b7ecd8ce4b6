/*
 * Holds the class-name string used as NotificationCenterViewModel's lazy map key for BindsModule.
 */
package com.bean.client.me.ui;

public final class NotificationCenterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NotificationCenterViewModel keepFieldType;

  public static String lazyClassKeyName = "com.bean.client.me.ui.NotificationCenterViewModel";
}
