/*
 * Immutable resume outcome: missing sequence ranges, replay flags, reason, retry delay and resume
 * mode, which defaults to unspecified with the last two flags false.
 */
package com.bean.client.asr.domain

import tellavia.realtime.v1.ResumeMode
import tellavia.realtime.v1.SequenceRange

data class ResumeDecision(
    val missingRanges: List<SequenceRange>,
    val replayBeforeContinue: Boolean,
    val replayFromDurable: Boolean,
    val reason: String,
    val lastDurableSequence: Long,
    val retryAfterMs: Int,
    val resumeMode: ResumeMode = ResumeMode.RESUME_MODE_UNSPECIFIED,
    val newEpochRequired: Boolean = false,
    val fullAudioFallbackRequired: Boolean = false
)
