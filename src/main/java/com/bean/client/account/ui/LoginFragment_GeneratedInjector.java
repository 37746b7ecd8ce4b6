/*
 * Declares the hook through which Dagger injects a LoginFragment's fields.
 */
package com.bean.client.account.ui;

public interface LoginFragment_GeneratedInjector {
  void injectLoginFragment(LoginFragment loginFragment);
}
