/*
 * Result of resumePlan: either a trimmed id with a session type, or a block reason.
 */
package com.bean.client.voice.domain

data class VoiceActiveRecordingResumePlan(
    val recordId: String = "",
    val sessionTypeId: Int = 0,
    val blockReason: VoiceActiveRecordingBlockReason? = null
) {
    val canResume: Boolean
        get() = blockReason == null
}
