/*
 * Tracks which audio sequence ranges of a realtime ASR stream still need recovery, and reports
 * each state change as a returned event object instead of acting on it. Server-reported missing
 * ranges go through missingRangesToReplay, resent ranges are recorded with
 * rememberReplayAttemptedRanges, and local-only backlog or pending recovery is flagged with the
 * mark methods. prunePendingRecoveryRanges shrinks the pending set as acknowledgements arrive.
 * pendingRecoveryRanges and replayAttemptedRanges are the shared state these methods read and
 * merge into, and reset clears all of it, including the log throttle.
 */
package com.bean.client.asr.domain

import android.os.SystemClock
import tellavia.realtime.v1.SequenceRange

/**
 * 实时 ASR 补发窗口恢复状态机。
 *
 * 负责 server missing ranges、本地缓存不足、pending recovery、replay unavailable 等状态；
 * 副作用通过返回事件交给调用方处理。
 */
internal class RealtimeReplayRecoveryCoordinator(
    private val maxReplaySequences: Int,
    private val recoveryPendingLogIntervalMs: Long,
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() }
) {
    // Sticky flag: once markReplayUnavailable sets it, it stays true until reset.
    var replayUnavailableForFinish: Boolean = false
        private set
    var pendingRecoveryRanges: List<LongRange> = emptyList()
        private set
    var replayAttemptedRanges: List<LongRange> = emptyList()
        private set
    // Highest backlog end already reported; markLocalOnlyBacklog ignores any backlog ending at or
    // below it, so each extension is reported once.
    private var lastLocalBacklogMarkedSequence: Long = 0L
    // Together with the timestamp below, throttles markRecoveryPending logging: an unchanged
    // signature is logged again only after recoveryPendingLogIntervalMs.
    private var lastRecoveryPendingSignature: String = ""
    private var lastRecoveryPendingLoggedAtMs: Long = 0L

    fun reset() {
        replayUnavailableForFinish = false
        pendingRecoveryRanges = emptyList()
        replayAttemptedRanges = emptyList()
        lastLocalBacklogMarkedSequence = 0L
        lastRecoveryPendingSignature = ""
        lastRecoveryPendingLoggedAtMs = 0L
    }

    // Passes the current flag and pending ranges to RealtimeFinishPolicy; the caller supplies
    // whether local-only backlog exists.
    fun hasReplayUnavailable(hasLocalOnlyBacklog: Boolean): Boolean {
        return RealtimeFinishPolicy.hasReplayUnavailable(
            replayUnavailableForFinish = replayUnavailableForFinish,
            pendingRecoveryRanges = pendingRecoveryRanges,
            hasLocalOnlyBacklog = hasLocalOnlyBacklog
        )
    }

    // Returns true only on the call that flips the flag, so callers react to the transition once.
    fun markReplayUnavailable(): Boolean {
        if (replayUnavailableForFinish) {
            return false
        }
        replayUnavailableForFinish = true
        return true
    }

    // Server ranges that start at zero or below, or end before they start, are dropped; pending
    // and attempted ranges are merged and passed as the covered set, so ranges already in recovery
    // are not requested again.
    fun missingRangesToReplay(ranges: List<SequenceRange>): List<LongRange> {
        val statusRanges = ranges.toRecoveryLongRanges()
        return RealtimeRecoveryRangePolicy.subtractCoveredRanges(
            pending = statusRanges,
            covered = RealtimeRecoveryRangePolicy.mergeRanges(
                pendingRecoveryRanges + replayAttemptedRanges
            )
        )
    }

    fun markLocalOnlyBacklog(
        source: String,
        lastLiveFrameSentSequence: Long,
        backlogLastSequence: Long
    ): RealtimeLocalOnlyBacklogEvent? {
        // Example: live sent up to 100, backlog ends at 120, nothing marked yet, gives an event
        // for 101..120; a repeat call with 120 returns null.
        if (
            backlogLastSequence <= lastLiveFrameSentSequence ||
            backlogLastSequence <= lastLocalBacklogMarkedSequence
        ) {
            return null
        }

        lastLocalBacklogMarkedSequence = backlogLastSequence
        val firstSequence = lastLiveFrameSentSequence + 1L
        // The backlog joins the pending ranges, so later acknowledgements can prune it.
        rememberPendingRecoveryRanges(listOf(firstSequence..backlogLastSequence))
        return RealtimeLocalOnlyBacklogEvent(
            source = source,
            fromSequence = firstSequence,
            toSequence = backlogLastSequence
        )
    }

    fun markRecoveryPending(
        source: String,
        reason: String,
        ranges: List<LongRange>,
        markReplayUnavailable: Boolean
    ): RealtimeRecoveryPendingEvent? {
        val mergedRanges = RealtimeRecoveryRangePolicy.mergeRanges(ranges)
        val boundedSequences = RealtimeRecoveryRangePolicy.expandMissingSequences(
            mergedRanges.toRecoverySequenceRanges(),
            maxReplaySequences
        )
        // When expansion yields no sequences, state is left untouched and null is returned.
        if (boundedSequences.isEmpty()) {
            return null
        }

        rememberPendingRecoveryRanges(mergedRanges)
        // marked reports only a new transition, while the event's replayUnavailableForFinish
        // carries the current flag even if it was set earlier.
        val marked = if (markReplayUnavailable) markReplayUnavailable() else false
        // The signature lists at most 64 ranges; with 70 ranges it ends in ",...(+6)]".
        val signature = "$source:${mergedRanges.formatLongRanges(limit = 64)}"
        val now = nowMs()
        // Throttle state updates only when logging, so identical repeated calls log once per
        // interval.
        val shouldLog = signature != lastRecoveryPendingSignature ||
            now - lastRecoveryPendingLoggedAtMs >= recoveryPendingLogIntervalMs
        if (shouldLog) {
            lastRecoveryPendingSignature = signature
            lastRecoveryPendingLoggedAtMs = now
        }

        // A blank reason falls back to source.
        return RealtimeRecoveryPendingEvent(
            source = source,
            reason = reason.ifBlank { source },
            ranges = mergedRanges,
            missingSequences = boundedSequences,
            replayUnavailableMarked = marked,
            shouldLog = shouldLog,
            replayUnavailableForFinish = replayUnavailableForFinish
        )
    }

    // Attempted ranges only grow until reset.
    fun rememberReplayAttemptedRanges(ranges: List<LongRange>) {
        if (ranges.isEmpty()) return
        replayAttemptedRanges = RealtimeRecoveryRangePolicy.mergeRanges(replayAttemptedRanges + ranges)
    }

    fun prunePendingRecoveryRanges(
        contiguousAckSequence: Long,
        receivedRanges: List<SequenceRange>
    ): RealtimeRecoveryPruneEvent? {
        if (pendingRecoveryRanges.isEmpty()) {
            return null
        }

        val receivedLongRanges = buildList {
            // A contiguous ack of N counts 1..N as received; an ack of 50 with received 60-70
            // covers 1-50 and 60-70, and 0 adds nothing.
            if (contiguousAckSequence > 0L) {
                add(1L..contiguousAckSequence)
            }
            addAll(receivedRanges.toRecoveryLongRanges())
        }
        if (receivedLongRanges.isEmpty()) {
            return null
        }

        val previousRanges = pendingRecoveryRanges
        pendingRecoveryRanges = RealtimeRecoveryRangePolicy.subtractCoveredRanges(
            pending = pendingRecoveryRanges,
            covered = RealtimeRecoveryRangePolicy.mergeRanges(receivedLongRanges)
        )
        // An event is returned only when pruning changed the pending list; list equality compares
        // the ranges element by element.
        if (pendingRecoveryRanges == previousRanges) {
            return null
        }
        return RealtimeRecoveryPruneEvent(
            before = previousRanges,
            after = pendingRecoveryRanges
        )
    }

    private fun rememberPendingRecoveryRanges(ranges: List<LongRange>) {
        if (ranges.isEmpty()) return
        pendingRecoveryRanges = RealtimeRecoveryRangePolicy.mergeRanges(
            pendingRecoveryRanges + ranges
        )
    }

    private fun List<LongRange>.formatLongRanges(limit: Int): String {
        if (isEmpty()) {
            return "[]"
        }
        val postfix = if (size > limit) ",...(+${size - limit})]" else "]"
        return take(limit).joinToString(prefix = "[", postfix = postfix, separator = ",") {
            "${it.first}-${it.last}"
        }
    }

    private fun List<SequenceRange>.toRecoveryLongRanges(): List<LongRange> {
        return mapNotNull { range ->
            val first = range.fromSequence
            val last = range.toSequence
            // Sequences are treated as starting at 1 here.
            if (first <= 0L || last < first) {
                null
            } else {
                first..last
            }
        }
    }

    // Builds protocol SequenceRange objects so the merged ranges can be expanded by
    // RealtimeRecoveryRangePolicy.
    private fun List<LongRange>.toRecoverySequenceRanges(): List<SequenceRange> {
        return map { range ->
            SequenceRange.newBuilder()
                .setFromSequence(range.first)
                .setToSequence(range.last)
                .build()
        }
    }
}
