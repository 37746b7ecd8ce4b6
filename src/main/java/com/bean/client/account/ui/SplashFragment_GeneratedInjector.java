/*
 * Declares the hook through which Dagger injects a SplashFragment's fields.
 */
package com.bean.client.account.ui;

public interface SplashFragment_GeneratedInjector {
  void injectSplashFragment(SplashFragment splashFragment);
}
