/*
 * Declares the hook through which a MainActivity instance receives its injected dependencies.
 */
package com.bean.client;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
