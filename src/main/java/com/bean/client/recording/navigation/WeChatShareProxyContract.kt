/*
 * Keys and values shared between the sender and receiver of the intent that opens the WeChat share
 * proxy: the WeChat package, the proxy action and the extras for the share fields.
 */
package com.bean.client.recording.navigation

object WeChatShareProxyContract {
    const val WECHAT_PACKAGE = "com.tencent.mm"
    const val ACTION_OPEN_PROXY =
        "com.tellavia.android.shared.action.OPEN_WECHAT_SHARE_PROXY"

    const val EXTRA_SCENE = "wechat_share_scene"
    const val EXTRA_URL = "wechat_share_url"
    const val EXTRA_TITLE = "wechat_share_title"
    const val EXTRA_DESCRIPTION = "wechat_share_description"
    const val EXTRA_THUMB_URI = "wechat_share_thumb_uri"

    /**
     * The match ignores case, so any class name containing timeline maps to Timeline, and every
     * other name, including an empty one, falls back to Friend.
     */
    fun sceneFromWeChatActivity(className: String): WeChatShareScene {
        return if (className.contains("TimeLine", ignoreCase = true)) {
            WeChatShareScene.Timeline
        } else {
            WeChatShareScene.Friend
        }
    }
}
