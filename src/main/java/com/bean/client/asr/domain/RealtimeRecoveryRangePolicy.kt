/*
 * Pure range arithmetic over positive sequence numbers, with no shared state, so calls can come in
 * any order. replayFrameCount and expandMissingSequences read protocol SequenceRange lists, skip
 * entries whose start is not positive or whose end is before the start, and cap their work at a
 * replay limit. shouldDeferReplay relies on the count reporting one past that limit.
 * sequencesToRanges and mergeRanges normalise into sorted, disjoint LongRange lists, and
 * subtractCoveredRanges removes covered spans and then normalises through mergeRanges.
 */
package com.bean.client.asr.domain

import kotlin.ranges.LongRange
import tellavia.realtime.v1.SequenceRange

internal object RealtimeRecoveryRangePolicy {
    fun replayFrameCount(
        ranges: List<SequenceRange>,
        maxReplaySequences: Int,
    ): Int {
        // Counting stops at one past the cap, so a result above maxReplaySequences signals
        // overflow without summing huge spans; for example, cap 3 with range 1..10 returns 4.
        val limit = maxReplaySequences + 1
        var count = 0
        for (range in ranges) {
            val fromSequence = range.fromSequence
            val toSequence = range.toSequence
            if (fromSequence <= 0L || toSequence < fromSequence) {
                continue
            }
            val capacity = limit - count
            if (capacity <= 0) {
                return limit
            }
            val span = toSequence - fromSequence + 1L
            // Clamping the Long span to the remaining capacity before toInt keeps a very long
            // range from overflowing Int.
            count += span.coerceAtMost(capacity.toLong()).toInt()
            if (count >= limit) {
                return limit
            }
        }
        return count
    }

    /**
     * True only when the capped count passed the cap; for example, cap 3 with ranges 1..2 and 5..6
     * counts 4 and defers.
     */
    fun shouldDeferReplay(
        ranges: List<SequenceRange>,
        maxReplaySequences: Int,
    ): Boolean = replayFrameCount(
            ranges = ranges,
            maxReplaySequences = maxReplaySequences,
        ) > maxReplaySequences

    fun expandMissingSequences(
        ranges: List<SequenceRange>,
        maxReplaySequences: Int,
    ): List<Long> {
        val missing = mutableListOf<Long>()
        for (range in ranges) {
            var sequence = range.fromSequence
            val end = range.toSequence
            if (sequence <= 0L || end < sequence) {
                continue
            }
            while (sequence <= end) {
                missing += sequence
                // Stops once the list reaches the cap, so at most max(maxReplaySequences, 1)
                // entries come back, because the first sequence is added before the check.
                if (missing.size >= maxReplaySequences) {
                    return missing
                }
                // Guards the increment so a range ending at Long.MAX_VALUE cannot wrap negative
                // and loop forever.
                if (sequence == Long.MAX_VALUE) {
                    break
                }
                sequence += 1L
            }
        }
        return missing
    }

    /**
     * Duplicates and non-positive values are dropped before sorting, and consecutive runs
     * collapse; for example, 5, 3, 4, 9, 3 gives 3..5 and 9..9.
     */
    fun sequencesToRanges(sequences: List<Long>): List<LongRange> =
        sequences
            .distinct()
            .filter { it > 0L }
            .sorted()
            .let { sorted ->
                if (sorted.isEmpty()) {
                    // This non-local return exits sequencesToRanges itself, not just the let
                    // block.
                    return emptyList()
                }
                val compressed = mutableListOf<LongRange>()
                var rangeStart = sorted.first()
                var rangeEnd = rangeStart
                sorted.drop(1).forEach { sequence ->
                    if (sequence == rangeEnd + 1L) {
                        rangeEnd = sequence
                    } else {
                        compressed += rangeStart..rangeEnd
                        rangeStart = sequence
                        rangeEnd = sequence
                    }
                }
                compressed += rangeStart..rangeEnd
                compressed
            }

    /**
     * Drops ranges with a non-positive start or an end before the start, then joins ranges that
     * overlap or touch; for example, 5..7, 1..3 and 4..4 become 1..7.
     */
    fun mergeRanges(ranges: List<LongRange>): List<LongRange> =
        ranges
            .filter { it.first > 0L && it.last >= it.first }
            .sortedWith(compareBy<LongRange> { it.first }.thenBy { it.last })
            .let { sorted ->
                if (sorted.isEmpty()) {
                    return emptyList()
                }
                val merged = mutableListOf<LongRange>()
                var currentStart = sorted.first().first
                var currentEnd = sorted.first().last
                sorted.drop(1).forEach { range ->
                    if (range.first <= currentEnd + 1L) {
                        // The +1 test lets adjacent ranges join, and maxOf keeps an earlier,
                        // longer range from being shortened by a range it already contains.
                        currentEnd = maxOf(currentEnd, range.last)
                    } else {
                        merged += currentStart..currentEnd
                        currentStart = range.first
                        currentEnd = range.last
                    }
                }
                merged += currentStart..currentEnd
                merged
            }

    fun subtractCoveredRanges(
        pending: List<LongRange>,
        covered: List<LongRange>,
    ): List<LongRange> {
        // With nothing pending or nothing to subtract, pending is returned as given, neither
        // filtered nor merged.
        if (pending.isEmpty() || covered.isEmpty()) {
            return pending
        }
        val remaining = mutableListOf<LongRange>()
        pending.forEach { pendingRange ->
            var segments = listOf(pendingRange)
            for (coveredRange in covered) {
                // Each covered range splits every current segment into the parts left and right of
                // it; for example, pending 1..10 minus covered 4..6 leaves 1..3 and 7..10.
                segments = segments.flatMap { segment ->
                    if (coveredRange.last < segment.first || coveredRange.first > segment.last) {
                        return@flatMap listOf(segment)
                    }
                    buildList {
                        if (coveredRange.first > segment.first) {
                            add(segment.first..(coveredRange.first - 1L))
                        }
                        if (coveredRange.last < segment.last) {
                            add((coveredRange.last + 1L)..segment.last)
                        }
                    }
                }
                // Stops early once the pending range is fully covered.
                if (segments.isEmpty()) {
                    break
                }
            }
            remaining += segments
        }
        // Pieces left from different pending ranges may overlap or touch, so they are merged into
        // one sorted, disjoint list.
        return mergeRanges(remaining)
    }
}
