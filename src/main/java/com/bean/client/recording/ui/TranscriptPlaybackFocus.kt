package com.bean.client.recording.ui

import com.bean.client.recording.domain.TranscriptSegment

/**
 * 音频播放驱动的焦点请求。
 */
private data class TranscriptPlaybackFocus(
    val segment: TranscriptSegment,
    val key: String,
    val content: String
)
