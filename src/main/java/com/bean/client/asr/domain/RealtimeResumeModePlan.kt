/*
 * Result of RealtimeResumeModePolicy.plan: chosen mode, starting sequence and reason label.
 */
package com.bean.client.asr.domain

import tellavia.realtime.v1.ResumeMode

data class RealtimeResumeModePlan(
    val mode: ResumeMode,
    val clientEpochStartSequence: Long,
    val hasCompleteLocalAudio: Boolean,
    val reason: String,
)
