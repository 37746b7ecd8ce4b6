/*
 * Declares the method that injects dependencies into a WeChatShareProxyActivity.
 */
package com.bean.client.share;

public interface WeChatShareProxyActivity_GeneratedInjector {
  void injectWeChatShareProxyActivity(WeChatShareProxyActivity weChatShareProxyActivity);
}
