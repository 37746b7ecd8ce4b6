/*
 * Holds the same class-name string as the map key for KeyModule's entry.
 */
package com.bean.client.account.ui;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LoginViewModel keepFieldType;

  public static String lazyClassKeyName = "com.bean.client.account.ui.LoginViewModel";
}
