/*
 * Holds the view model's class name as the string for the KeyModule lazy map key, plus a static
 * field declared with the view model type.
 */
package com.bean.client.me.ui;

public final class ProfileFavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.bean.client.me.ui.ProfileFavoritesViewModel";

  static ProfileFavoritesViewModel keepFieldType;
}
