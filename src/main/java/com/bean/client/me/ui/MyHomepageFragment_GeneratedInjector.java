/*
 * Declares the call a Dagger component uses to fill a MyHomepageFragment's injected members.
 */
package com.bean.client.me.ui;

public interface MyHomepageFragment_GeneratedInjector {
  void injectMyHomepageFragment(MyHomepageFragment myHomepageFragment);
}
