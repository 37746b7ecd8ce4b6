package com.bean.client.voice.ui

import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding

/**
 * Parameters of a voice entry that is held back and started later.
 */
internal data class DeferredVoiceEntry(
    val prefillLabel: String?,
    val templateBinding: RecordingTemplateBinding?,
    val businessScope: RecordingBusinessScope?,
)
