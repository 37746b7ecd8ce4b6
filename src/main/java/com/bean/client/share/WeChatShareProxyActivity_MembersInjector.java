/*
 * Sets the WeChatTimelineSharer field of a WeChatShareProxyActivity. injectMembers takes one value
 * from the stored provider and hands it to injectWeChatSharer, which assigns it directly.
 */
package com.bean.client.share;

import com.bean.client.recording.navigation.WeChatTimelineSharer;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WeChatShareProxyActivity_MembersInjector implements MembersInjector<WeChatShareProxyActivity> {
  private final Provider<WeChatTimelineSharer> weChatSharerProvider;

  private WeChatShareProxyActivity_MembersInjector(
      Provider<WeChatTimelineSharer> weChatSharerProvider) {
    this.weChatSharerProvider = weChatSharerProvider;
  }

  @Override
  public void injectMembers(WeChatShareProxyActivity instance) {
    injectWeChatSharer(instance, weChatSharerProvider.get());
  }

  public static MembersInjector<WeChatShareProxyActivity> create(
      Provider<WeChatTimelineSharer> weChatSharerProvider) {
    return new WeChatShareProxyActivity_MembersInjector(weChatSharerProvider);
  }

  public static void injectWeChatSharer(WeChatShareProxyActivity instance,
      WeChatTimelineSharer weChatSharer) {
    // The field is called weChatSharer though it holds a WeChatTimelineSharer. Any earlier value
    // is overwritten, with no null check.
    instance.weChatSharer = weChatSharer;
  }
}
