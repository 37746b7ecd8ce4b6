/*
 * Immutable record of a pending recovery: source, reason, missing ranges and sequences, and flags
 * for replay unavailability and logging.
 */
package com.bean.client.asr.domain

import kotlin.ranges.LongRange

internal data class RealtimeRecoveryPendingEvent(
    val source: String,
    val reason: String,
    val ranges: List<LongRange>,
    val missingSequences: List<Long>,
    val replayUnavailableMarked: Boolean,
    val shouldLog: Boolean,
    val replayUnavailableForFinish: Boolean,
)
