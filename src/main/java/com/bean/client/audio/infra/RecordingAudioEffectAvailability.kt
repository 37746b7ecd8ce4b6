/*
 * Holds one audio effect's availability and derives its reason; a non-blank failure message turns
 * unavailable into availability_failed.
 */
package com.bean.client.audio.infra

data class RecordingAudioEffectAvailability(
    val name: String,
    val available: Boolean,
    val failureMessage: String? = null
) {
    val reason: String
        get() = when {
            available -> "available"
            failureMessage.isNullOrBlank() -> "unavailable"
            else -> "availability_failed"
        }
}
