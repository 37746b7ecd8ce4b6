/*
 * Pairs a required regenerate-deliverable flag with an optional message string.
 */
package com.bean.client.recording.domain

data class TranscriptCorrectionApplyEntity(
    val needRegenerateDeliverable: Boolean,
    val message: String?,
)
