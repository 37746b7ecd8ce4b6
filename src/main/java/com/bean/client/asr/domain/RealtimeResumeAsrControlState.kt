/*
 * Immutable record of an ASR control action, its mode, a reason and the client elapsed time, used
 * on resume.
 */
package com.bean.client.asr.domain

import com.bean.client.asr.api.RealtimeAsrControlAction
import com.bean.client.asr.api.RealtimeAsrControlMode

data class RealtimeResumeAsrControlState(
    val action: RealtimeAsrControlAction,
    val mode: RealtimeAsrControlMode,
    val reason: String,
    val clientElapsedMs: Long
)
