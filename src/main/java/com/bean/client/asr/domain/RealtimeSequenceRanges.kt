/*
 * Helpers here convert between 1-based frame sequence numbers, Kotlin `LongRange`s, protobuf
 * `SequenceRange`s and `RealtimeAckRange` records, and format them compactly for logs. Raw
 * sequence lists are deduplicated, stripped of non-positive values and merged into contiguous
 * runs. Each run then gets elapsed-time bounds from a fixed frame duration. The conversion and
 * formatting steps drop ranges with a non-positive start or an end before the start.
 */
package com.bean.client.asr.domain

import com.bean.client.records.domain.RealtimeAckRange
import tellavia.realtime.v1.SequenceRange

/**
 * Elapsed bounds are the start times of the first and last frames, computed as `(sequence - 1) *
 * frameDurationMs` and clamped at zero. For example, `from=3, to=5` at 200 ms gives 400..800.
 */
fun sequenceRange(from: Long, to: Long, frameDurationMs: Long = 200L): SequenceRange {
    return SequenceRange.newBuilder()
        .setFromSequence(from)
        .setToSequence(to)
        .setFromElapsedMs(((from - 1L) * frameDurationMs).coerceAtLeast(0L))
        .setToElapsedMs(((to - 1L) * frameDurationMs).coerceAtLeast(0L))
        .build()
}

/**
 * Always uses the default 200 ms frame duration.
 */
fun List<LongRange>.toSequenceRanges(): List<SequenceRange> {
    return map { range -> sequenceRange(range.first, range.last) }
}

fun sequenceNumbersToSequenceRanges(sequenceNumbers: List<Long>): List<SequenceRange> {
    // Sorting after `distinct` and dropping values at or below zero lets the loop below only have
    // to check for gaps.
    val values = sequenceNumbers.distinct()
        .filter { it > 0L }
        .sorted()
    if (values.isEmpty()) {
        return emptyList()
    }
    val ranges = mutableListOf<SequenceRange>()
    var start = values.first()
    var previous = start
    for (index in 1 until values.size) {
        val current = values[index]
        // A gap closes the current run. For example, [5, 3, 4, 9, 3, 0] becomes [3, 4, 5, 9],
        // which yields 3-5 and 9-9.
        if (current != previous + 1L) {
            ranges += sequenceRange(start, previous)
            start = current
        }
        previous = current
    }
    // Emits the final run, which the loop never closes.
    ranges += sequenceRange(start, previous)
    return ranges
}

fun List<SequenceRange>.toLongRanges(): List<LongRange> {
    return mapNotNull { range ->
        val from = range.fromSequence
        val to = range.toSequence
        // Ranges that start at or below zero, or end before they start, are dropped rather than
        // turned into empty `LongRange`s.
        if (from <= 0L || to < from) {
            null
        } else {
            from..to
        }
    }
}

fun SequenceRange.toRealtimeAckRange(): RealtimeAckRange {
    return RealtimeAckRange(
        fromSequence = fromSequence,
        toSequence = toSequence,
        fromElapsedMs = fromElapsedMs,
        toElapsedMs = toElapsedMs,
    )
}

fun formatSequenceSummary(sequences: List<Long>): String {
    if (sequences.isEmpty()) {
        return "count=0"
    }
    // The count is of distinct values. For example, [4, 2, 4] gives `count=2 first=2 last=4`.
    val sorted = sequences.distinct().sorted()
    return "count=${sorted.size} first=${sorted.first()} last=${sorted.last()}"
}

fun formatRanges(ranges: List<SequenceRange>, limit: Int = 8): String {
    if (ranges.isEmpty()) {
        return "[]"
    }
    val values = ranges.mapNotNull { range ->
        val from = range.fromSequence
        val to = range.toSequence
        // Applies the same validity rule as `toLongRanges`. Dropped ranges do not count toward the
        // limit or the overflow total.
        if (from <= 0L || to < from) null else from to to
    }
    if (values.isEmpty()) {
        return "[]"
    }
    // With 10 valid ranges and the default limit of 8, output ends `,...(+2)]`.
    val suffix = if (values.size > limit) ",...(+${values.size - limit})]" else "]"
    return values
        .take(limit)
        .joinToString(prefix = "[", separator = ",", postfix = suffix) { range -> "${range.first}-${range.second}" }
}

fun formatLongRanges(ranges: List<LongRange>, limit: Int = 8): String {
    if (ranges.isEmpty()) {
        return "[]"
    }
    val suffix = if (ranges.size > limit) ",...(+${ranges.size - limit})]" else "]"
    return ranges.take(limit).joinToString(prefix = "[", separator = ",", postfix = suffix) { range ->
        "${range.first}-${range.last}"
    }
}
