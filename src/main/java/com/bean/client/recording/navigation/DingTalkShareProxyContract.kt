/*
 * Shared string keys for the share proxy: the target package, the intent action that opens the
 * proxy, and the extra names for URL, title, description and thumbnail URI.
 */
package com.bean.client.recording.navigation

object DingTalkShareProxyContract {
    const val DINGTALK_PACKAGE = "com.alibaba.android.rimet"
    const val ACTION_OPEN_PROXY = "com.tellavia.android.shared.action.OPEN_DINGTALK_SHARE_PROXY"
    const val EXTRA_URL = "dingtalk_share_url"
    const val EXTRA_TITLE = "dingtalk_share_title"
    const val EXTRA_DESCRIPTION = "dingtalk_share_description"
    const val EXTRA_THUMB_URI = "dingtalk_share_thumb_uri"
}
