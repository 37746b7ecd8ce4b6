/*
 * Holds the link URL, title, description and thumbnail bitmap of a share.
 */
package com.bean.client.recording.navigation

import android.graphics.Bitmap

data class DingTalkSharePayload(
    val url: String,
    val title: String,
    val description: String,
    val thumbBitmap: Bitmap,
)
