/*
 * Carries the recording and recovery state that RealtimeResumeModePolicy.plan reads to choose a
 * resume mode.
 */
package com.bean.client.asr.domain

import kotlin.ranges.LongRange

internal data class RealtimeResumeModeContext(
    val localRecordingComplete: Boolean,
    val replayUnavailableForFinish: Boolean,
    val pendingRecoveryRanges: List<LongRange>,
    val hasLocalOnlyBacklog: Boolean,
    val hasCompleteLocalAudio: Boolean,
    val clientLastSequence: Long,
)
