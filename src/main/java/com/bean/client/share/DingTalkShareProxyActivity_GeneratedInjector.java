/*
 * Declares the method that injects dependencies into a DingTalkShareProxyActivity.
 */
package com.bean.client.share;

public interface DingTalkShareProxyActivity_GeneratedInjector {
  void injectDingTalkShareProxyActivity(DingTalkShareProxyActivity dingTalkShareProxyActivity);
}
