package com.bean.client.recording.ui

import com.bean.client.recording.domain.TranscriptSegment

/**
 * 段级编辑草稿，保存原速记基线和当前编辑正文。
 */
internal data class TranscriptEditDraft(
    val segment: TranscriptSegment,
    val originalContent: String,
    val content: String,
    val deleted: Boolean = false
)
