/*
 * Declares the call a Dagger component uses to fill a MeFragment's injected members.
 */
package com.bean.client.me.ui;

public interface MeFragment_GeneratedInjector {
  void injectMeFragment(MeFragment meFragment);
}
