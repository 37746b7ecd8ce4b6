/*
 * Result of one reducer tick: only noVoiceTick sets the timestamp, and only durationTick adds
 * effects.
 */
package com.bean.client.voice.domain

data class VoiceRecordingLimitReduction(
    val lastVoiceDetectedAtElapsedMs: Long? = null,
    val effects: List<VoiceRecordingLimitEffect> = emptyList()
)
