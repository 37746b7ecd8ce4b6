package com.bean.client.upload

import com.bean.client.upload.domain.FullAudioCompleteRetryPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Completing a full-audio upload retries only while the audio is not yet under its directory, five times with growing waits. */
class FullAudioCompleteRetryPolicyTest {
    @Test
    fun onlyAMissingAudioDirIsRetriedAndTheRetriesRunOut() {
        val missing = IllegalStateException("HTTP 409: Audio files not found under audioDir rec/1")
        assertEquals(6, FullAudioCompleteRetryPolicy.maxAttempts)
        assertEquals(1_000L, FullAudioCompleteRetryPolicy.retryDelayMs(0, missing))
        assertEquals(15_000L, FullAudioCompleteRetryPolicy.retryDelayMs(4, missing))
        assertNull(FullAudioCompleteRetryPolicy.retryDelayMs(5, missing))
        assertNull(FullAudioCompleteRetryPolicy.retryDelayMs(0, IllegalStateException("HTTP 500")))
        assertNull(FullAudioCompleteRetryPolicy.retryDelayMs(0, null))
    }
}
