/*
 * Declares the one method a component implements to fill a HistoryListFragment's injected fields.
 */
package com.bean.client.history.ui;

public interface HistoryListFragment_GeneratedInjector {
  void injectHistoryListFragment(HistoryListFragment historyListFragment);
}
