package com.bean.client.recording.ui

/**
 * 编辑聚焦请求，记录目标段键和选区范围。
 */
internal data class TranscriptEditFocus(
    val key: String,
    val selectionStart: Int,
    val selectionEnd: Int
)
