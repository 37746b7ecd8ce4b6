/*
 * Outcome of finishing a recording: status, still-missing ranges, whether full-audio fallback is
 * required and why, ack positions, resume token, optional result URLs.
 */
package com.bean.client.records.domain

data class FinishRecordingResult(
    val status: String,
    val missingRanges: List<RealtimeAckRange>,
    val fullAudioFallbackRequired: Boolean,
    val fallbackReason: String?,
    val contiguousAckSequence: Long,
    val lastFrameSequence: Long,
    val resumeToken: String?,
    val manifestUrl: String? = null,
    val fastTranscriptUrl: String? = null,
    val finalTranscriptUrl: String? = null,
    val finalAudioUrl: String? = null,
)
