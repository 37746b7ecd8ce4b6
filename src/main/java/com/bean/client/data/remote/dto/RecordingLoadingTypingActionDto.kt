package com.bean.client.data.remote.dto

/**
 * 录音加载态打字动画信息。
 */
data class RecordingLoadingTypingActionDto(
    val type: String?,
    val text: String?,
    val count: Int?,
    val durationMs: Long?
)
