/*
 * Declares the call a Dagger component uses to fill an AccountSecurityFragment's injected members.
 */
package com.bean.client.me.ui;

public interface AccountSecurityFragment_GeneratedInjector {
  void injectAccountSecurityFragment(AccountSecurityFragment accountSecurityFragment);
}
