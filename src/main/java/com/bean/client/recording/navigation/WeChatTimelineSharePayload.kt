/*
 * Link-card content for a WeChat share; scene defaults to Timeline but can be set to Friend.
 */
package com.bean.client.recording.navigation

import android.graphics.Bitmap

data class WeChatTimelineSharePayload(
    val url: String,
    val title: String,
    val description: String,
    val thumbBitmap: Bitmap,
    val scene: WeChatShareScene = WeChatShareScene.Timeline,
)
