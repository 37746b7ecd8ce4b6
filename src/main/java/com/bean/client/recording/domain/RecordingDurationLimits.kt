/*
 * Works out the recording length cap in milliseconds from an optional configured minute count, and
 * checks elapsed time against it.
 */
package com.bean.client.recording.domain

object RecordingDurationLimits {
    const val DEFAULT_MAX_RECORDING_MINUTES = 120L
    const val MILLIS_PER_MINUTE = 60_000L
    const val MAX_CONFIGURABLE_MINUTES: Long = 35_791_394L
    const val MAX_RECORDING_MS: Long = DEFAULT_MAX_RECORDING_MINUTES * MILLIS_PER_MINUTE

    /**
     * Null or out-of-range minutes fall back to 7,200,000 ms; 30 gives 1,800,000.
     */
    fun maxRecordingMs(configuredMinutes: Long?): Long =
        configuredMinutes
            ?.takeIf(::isValidConfiguredMinutes)
            ?.times(MILLIS_PER_MINUTE)
            ?: MAX_RECORDING_MS

    fun hasReachedMaxDuration(
        elapsedMs: Long,
        maxRecordingMs: Long = MAX_RECORDING_MS,
    ): Boolean = elapsedMs.coerceAtLeast(0L) >= normalizedMaxRecordingMs(maxRecordingMs)

    /**
     * Negative elapsed time counts as zero and the result never drops below zero: a cap of 1,000
     * with 1,500 elapsed gives 0.
     */
    fun remainingUntilMaxDurationMs(
        elapsedMs: Long,
        maxRecordingMs: Long = MAX_RECORDING_MS,
    ): Long = (normalizedMaxRecordingMs(maxRecordingMs) - elapsedMs.coerceAtLeast(0L)).coerceAtLeast(0L)

    /**
     * Zero or negative caps fall back to the default.
     */
    private fun normalizedMaxRecordingMs(maxRecordingMs: Long): Long = maxRecordingMs.takeIf { it > 0L } ?: MAX_RECORDING_MS

    fun isValidConfiguredMinutes(minutes: Long): Boolean = minutes in 1..MAX_CONFIGURABLE_MINUTES
}
