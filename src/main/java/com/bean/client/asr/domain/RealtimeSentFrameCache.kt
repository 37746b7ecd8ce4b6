/*
 * Tracks sent realtime frames by sequence number, with each frame's payload size and upload state,
 * and keeps the total payload bytes within maxBytes. Callers add frames with put, raise their
 * state with markAcked or markRanges as progress is reported, and drop them with trimDurable or
 * clear. The class's methods change the frame map and byte total only while holding one lock. When
 * the cap is exceeded, the oldest frames are evicted, acknowledged ones before received ones
 * before pending ones.
 */
package com.bean.client.asr.domain

import com.bean.client.diagnostics.RecordingDiagnosticLogger
import tellavia.realtime.v1.SequenceRange

/**
 * firstSequenceFallback supplies the first sequence whenever no frames are cached.
 */
internal class RealtimeSentFrameCache(
    private val logTag: String,
    private val maxBytes: Long,
    private val frameSendLogInterval: Long,
    private val firstSequenceFallback: () -> Long,
) {
    private val lock = Any()
    /**
     * Insertion-ordered: replacing the value for an existing key keeps its position, while put
     * removes the key first, so a re-sent sequence moves to the end.
     */
    private val frames = LinkedHashMap<Long, CachedFrame>()
    /**
     * Running sum of the payloadBytes of all cached frames; every insert and removal adjusts it.
     */
    private var bytes = 0L

    var firstSequence: Long = 1L
        set(value) {
            // Values of zero or below become 1.
            field = value.coerceAtLeast(1L)
        }

    fun hasFrames(): Boolean = synchronized(lock) { frames.isNotEmpty() }

    fun snapshot(): RealtimeSentFrameCacheSnapshot = synchronized(lock) {
        RealtimeSentFrameCacheSnapshot(
            firstSequence = firstSequence,
            frames = frames.size,
            bytes = bytes,
        )
    }

    fun put(sequence: Long, payloadBytes: Int, diagnosticContext: () -> String) {
        synchronized(lock) {
            // Subtracts the old entry's size before adding the new one. For example, with bytes at
            // 5000 including a 1000-byte entry, re-putting that sequence with 800 bytes leaves
            // 4800.
            frames.remove(sequence)?.let { bytes -= it.payloadBytes }
            frames[sequence] = CachedFrame(
                payloadBytes = payloadBytes,
                uploadState = RealtimeSentFrameUploadState.PENDING,
            )
            bytes += payloadBytes
            trimLocked(diagnosticContext)
        }
    }

    fun trim(diagnosticContext: () -> String) {
        synchronized(lock) { trimLocked(diagnosticContext) }
    }

    fun trimDurable(durableSequence: Long) {
        val removed: Int
        val remaining: Int
        synchronized(lock) {
            var count = 0
            val iterator = frames.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                // Removes every frame up to and including durableSequence, whatever its upload
                // state.
                if (entry.key <= durableSequence) {
                    bytes -= entry.value.payloadBytes
                    iterator.remove()
                    count += 1
                }
            }
            updateFirstSequenceLocked()
            removed = count
            remaining = frames.size
        }
        if (removed > 0) {
            RecordingDiagnosticLogger.i(
                logTag,
                "event=durable_cache_trim durable=$durableSequence removedFrames=$removed remainingFrames=$remaining",
            )
        }
    }

    fun markAcked(sequence: Long) {
        if (sequence <= 0L) return
        val changed = synchronized(lock) {
            var count = 0
            // Changes are collected first and written back after the loop rather than during
            // iteration.
            val updates = mutableListOf<Pair<Long, CachedFrame>>()
            // No rank check is needed because ACKED is the highest state; only frames not already
            // ACKED count as changed.
            frames.forEach { (frameSequence, frame) ->
                if (frameSequence <= sequence && frame.uploadState != RealtimeSentFrameUploadState.ACKED) {
                    updates += frameSequence to frame.copy(uploadState = RealtimeSentFrameUploadState.ACKED)
                    count += 1
                }
            }
            updates.forEach { (frameSequence, frame) -> frames[frameSequence] = frame }
            if (count > 0) trimLocked { "" }
            count
        }
        // Logs the first three sequences, then only multiples of frameSendLogInterval; with an
        // interval of 50, upTo values 1, 2, 3, 50 and 100 are logged.
        if (changed > 0 && (sequence <= 3L || sequence % frameSendLogInterval == 0L)) {
            RecordingDiagnosticLogger.i(logTag, "event=cache_mark_acked upTo=$sequence changed=$changed")
        }
    }

    fun markRanges(
        ranges: List<SequenceRange>,
        state: RealtimeSentFrameUploadState,
    ): Int {
        if (ranges.isEmpty()) return 0
        val normalizedRanges = ranges.asSequence()
            .mapNotNull { range ->
                val from = range.fromSequence
                val to = range.toSequence
                // Ranges are inclusive, so 3..7 covers five sequences; a range with from at 0 or
                // below, or with to below from, is dropped.
                if (from > 0L && to >= from) from to to else null
            }
            .toList()
        if (normalizedRanges.isEmpty()) return 0
        val changed = synchronized(lock) {
            var count = 0
            val updates = mutableListOf<Pair<Long, CachedFrame>>()
            // States are only raised: a RECEIVED frame in range changes when marking ACKED, but
            // not when marking PENDING or RECEIVED.
            frames.forEach { (frameSequence, frame) ->
                if (stateRank(frame.uploadState) < stateRank(state) &&
                    normalizedRanges.any { (from, to) -> frameSequence in from..to }
                ) {
                    updates += frameSequence to frame.copy(uploadState = state)
                    count += 1
                }
            }
            updates.forEach { (frameSequence, frame) -> frames[frameSequence] = frame }
            if (count > 0) trimLocked { "" }
            count
        }
        if (changed > 0) {
            RecordingDiagnosticLogger.i(
                logTag,
                "event=cache_mark_${state.name.lowercase()} ranges=${normalizedRanges.size} changed=$changed",
            )
        }
        return changed
    }

    fun clear(reason: String = "session_clear") {
        val removed: Int
        val bytesAtClear: Long
        synchronized(lock) {
            removed = frames.size
            bytesAtClear = bytes
            frames.clear()
            bytes = 0L
            // With no frames left, firstSequence comes from firstSequenceFallback.
            updateFirstSequenceLocked()
        }
        if (removed > 0 || bytesAtClear > 0L) {
            RecordingDiagnosticLogger.i(
                logTag,
                "event=cache_clear reason=$reason frames=$removed bytes=$bytesAtClear",
            )
        }
    }

    // Evicts the oldest acked frames first, then received, then pending, until within maxBytes.
    private fun trimLocked(diagnosticContext: () -> String) {
        var removed = 0
        var acked = 0
        var received = 0
        var pending = 0
        // Each pass removes exactly one frame.
        while (bytes > maxBytes && frames.isNotEmpty()) {
            val removedState = removeOldestFrameWithStateLocked(RealtimeSentFrameUploadState.ACKED)
                ?: removeOldestFrameWithStateLocked(RealtimeSentFrameUploadState.RECEIVED)
                ?: removeOldestFrameWithStateLocked(RealtimeSentFrameUploadState.PENDING)
                ?: break
            removed += 1
            when (removedState) {
                RealtimeSentFrameUploadState.ACKED -> acked += 1
                RealtimeSentFrameUploadState.RECEIVED -> received += 1
                RealtimeSentFrameUploadState.PENDING -> pending += 1
            }
        }
        updateFirstSequenceLocked()
        // diagnosticContext is evaluated only when something was evicted; markAcked and markRanges
        // pass an empty one.
        if (removed > 0) {
            RecordingDiagnosticLogger.w(
                logTag,
                "event=cache_trim removedFrames=$removed acked=$acked received=$received pending=$pending " +
                    "firstSeq=$firstSequence remainingFrames=${frames.size} remainingBytes=$bytes " +
                    diagnosticContext(),
            )
        }
    }

    /**
     * Removes the earliest-inserted frame in the given state, adjusts bytes, and returns that
     * state, or null if no frame is in it; the caller must hold lock.
     */
    private fun removeOldestFrameWithStateLocked(
        state: RealtimeSentFrameUploadState,
    ): RealtimeSentFrameUploadState? {
        val iterator = frames.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value.uploadState != state) continue
            bytes -= entry.value.payloadBytes
            iterator.remove()
            return state
        }
        return null
    }

    private fun updateFirstSequenceLocked() {
        // Uses the smallest key, not the first in insertion order, because re-put sequences move
        // to the end.
        firstSequence = (frames.keys.minOrNull() ?: firstSequenceFallback()).coerceAtLeast(1L)
    }

    private data class CachedFrame(
        val payloadBytes: Int,
        val uploadState: RealtimeSentFrameUploadState,
    )

    /**
     * Lets markRanges move states only upward, from PENDING to RECEIVED to ACKED.
     */
    private fun stateRank(state: RealtimeSentFrameUploadState): Int = when (state) {
        RealtimeSentFrameUploadState.PENDING -> 0
        RealtimeSentFrameUploadState.RECEIVED -> 1
        RealtimeSentFrameUploadState.ACKED -> 2
    }
}
