/*
 * Holds the class name string used as VoiceViewModel's lazy map key in KeyModule.
 */
package com.bean.client.voice.ui;

public final class VoiceViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.bean.client.voice.ui.VoiceViewModel";

  static VoiceViewModel keepFieldType;
}
