/*
 * Holds the class-name string used as the lazy map key for BindsModule's binding.
 */
package com.bean.client.account.ui;

public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LoginViewModel keepFieldType;

  public static String lazyClassKeyName = "com.bean.client.account.ui.LoginViewModel";
}
