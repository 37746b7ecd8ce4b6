package com.bean.client.recording.ui

import com.bean.client.recording.domain.TranscriptSegment

/**
 * 记录段内文本选择范围。
 */
data class TranscriptTextSelection(
    val segment: TranscriptSegment,
    val selectedText: String,
    val selectionStart: Int,
    val selectionEnd: Int
)
