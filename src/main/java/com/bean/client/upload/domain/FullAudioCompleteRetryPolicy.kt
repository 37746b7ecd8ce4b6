/*
 * Decides whether a failed full-audio complete call is retried and how long to wait first,
 * retrying only when the failure message contains the missing audio directory phrase.
 */
package com.bean.client.upload.domain

object FullAudioCompleteRetryPolicy {
    private const val AUDIO_DIR_MISSING_MESSAGE = "audio files not found under audioDir"
    private val RETRY_DELAYS_MS = longArrayOf(1_000L, 2_000L, 4_000L, 8_000L, 15_000L)

    val maxAttempts: Int = RETRY_DELAYS_MS.size + 1

    fun isAudioDirMissingFailure(throwable: Throwable?): Boolean =
        throwable?.message.orEmpty().contains(AUDIO_DIR_MISSING_MESSAGE, ignoreCase = true)

    /**
     * Index 0 waits 1000 ms and index 4 waits 15000 ms, while index 5 gives null, which allows six
     * attempts in total, matching maxAttempts.
     */
    fun retryDelayMs(failedAttemptIndex: Int, throwable: Throwable?): Long? {
        if (!isAudioDirMissingFailure(throwable)) return null
        return RETRY_DELAYS_MS.getOrNull(failedAttemptIndex)
    }
}
