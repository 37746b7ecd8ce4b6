/*
 * Share destinations, each carrying its API string form in apiValue.
 */
package com.bean.client.recording.navigation

enum class RecordingShareTarget(
    val apiValue: String,
) {
    WeChatFriend("WECHAT_FRIEND"),
    WeChatGroup("WECHAT_GROUP"),
    Moments("MOMENTS"),
    DingTalk("DINGTALK"),
    Feishu("FEISHU"),
    CopyLink("COPY_LINK"),
}
