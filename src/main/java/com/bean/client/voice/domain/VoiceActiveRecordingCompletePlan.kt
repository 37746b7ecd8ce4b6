/*
 * Completion plan for a record, which can complete exactly when no block reason is set.
 */
package com.bean.client.voice.domain

data class VoiceActiveRecordingCompletePlan(
    val recordId: String = "",
    val blockReason: VoiceActiveRecordingBlockReason? = null
) {
    val canComplete: Boolean get() = blockReason == null
}
