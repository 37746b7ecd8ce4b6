package com.bean.client.monkey

import kotlin.ranges.LongRange

internal data class RecoverySegment(
    val fromSequence: Long,
    val toSequence: Long,
    val fromElapsedMs: Long,
    val toElapsedMs: Long,
    val audioCodec: String,
    val sampleRate: Int,
    val channels: Int,
    val bytes: Long,
    val objectKey: String
) {
    // The segment must span the whole range with a valid time window and be 16 kHz mono.
    fun covers(range: LongRange): Boolean {
        // Bounds are inclusive: a segment spanning sequences 10..20 covers 12..20 but not 12..21.
        return fromSequence <= range.first &&
            toSequence >= range.last &&
            fromElapsedMs >= 0L &&
            toElapsedMs > fromElapsedMs &&
            sampleRate == 16000 &&
            channels == 1
    }
}
