/*
 * Holds the view model's class name as the string for the BindsModule lazy map key, plus a static
 * field declared with the view model type.
 */
package com.bean.client.me.ui;

public final class ProfileFavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.bean.client.me.ui.ProfileFavoritesViewModel";

  static ProfileFavoritesViewModel keepFieldType;
}
