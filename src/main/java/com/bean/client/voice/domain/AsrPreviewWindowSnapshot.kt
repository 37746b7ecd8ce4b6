package com.bean.client.voice.domain

/**
 * 规则评估快照（不可变）。
 */
data class AsrPreviewWindowSnapshot(
    val recording: Boolean,
    val preparing: Boolean,
    val usingOfflineRecognizer: Boolean,
    val guestLocalOnly: Boolean,
    val guestRealtimeAwaitingLogin: Boolean,
    val streamReady: Boolean,
)
