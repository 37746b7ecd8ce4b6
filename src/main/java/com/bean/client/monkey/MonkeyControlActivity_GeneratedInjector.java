/*
 * Declares the entry point a component uses to fill the injected fields of a
 * MonkeyControlActivity.
 */
package com.bean.client.monkey;

public interface MonkeyControlActivity_GeneratedInjector {
  void injectMonkeyControlActivity(MonkeyControlActivity monkeyControlActivity);
}
