/*
 * Declares the single method that supplies a MainShellFragment with its dependencies.
 */
package com.bean.client.ui.main;

public interface MainShellFragment_GeneratedInjector {
  void injectMainShellFragment(MainShellFragment mainShellFragment);
}
