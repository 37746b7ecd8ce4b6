/*
 * Holds the view model's class name as the string for the BindsModule lazy map key. It also holds
 * a static field declared with the view model type, which keeps that type referenced here.
 */
package com.bean.client.me.ui;

public final class PersonalLexiconViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.bean.client.me.ui.PersonalLexiconViewModel";

  static PersonalLexiconViewModel keepFieldType;
}
