/*
 * Immutable bundle of the client's recording, sequence, acknowledgement and recovery state for one
 * resume attempt; the ASR control state is optional and defaults to null.
 */
package com.bean.client.asr.domain

import kotlin.ranges.LongRange

data class RealtimeResumeMessageContext(
    val attempt: Int,
    val localRecordingComplete: Boolean,
    val clientLastSequence: Long,
    val cachedSequences: List<Long>,
    val frameIndexVersion: Long,
    val lastKnownServerAck: Long,
    val pendingRecoveryRanges: List<LongRange>,
    val replayUnavailableForFinish: Boolean,
    val hasLocalOnlyBacklog: Boolean,
    val hasCompleteLocalAudio: Boolean,
    val resumeAsrControl: RealtimeResumeAsrControlState? = null
)
