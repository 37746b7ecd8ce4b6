/*
 * Declares the one method a component implements to fill a RecycleBinFragment's injected fields.
 */
package com.bean.client.history.ui;

public interface RecycleBinFragment_GeneratedInjector {
  void injectRecycleBinFragment(RecycleBinFragment recycleBinFragment);
}
