package com.bean.client.voice

import com.bean.client.voice.domain.VoiceRecordingLimitEffect
import com.bean.client.voice.domain.VoiceRecordingLimitReducer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The duration limit: warnings at their thresholds, one at a time, and the auto stop winning over both. */
class VoiceRecordingLimitReducerTest {
    private fun tick(elapsedMs: Long, fired: Set<String> = emptySet(), stopRequested: Boolean = false, maxMs: Long = 7_200_000L) =
        VoiceRecordingLimitReducer.durationTick(elapsedMs, fired, stopRequested, maxMs).effects

    private fun keys(effects: List<VoiceRecordingLimitEffect>) = effects.map { (it as? VoiceRecordingLimitEffect.Alert)?.key ?: "stop" }

    @Test
    fun warningsFireAtTheirThresholdsAndTheLimitStopsOnce() {
        assertEquals(emptyList<String>(), keys(tick(6_599_999)))
        assertEquals(listOf("duration_1h50"), keys(tick(6_600_000)))
        // Past both thresholds only the one-minute warning shows, and once shown the ten-minute one stays silent.
        assertEquals(listOf("duration_1h59"), keys(tick(7_140_000)))
        assertEquals(emptyList<String>(), keys(tick(7_150_000, fired = setOf("duration_1h59"))))
        // The limit itself stops the recording even with a warning pending, but only until the stop is requested.
        assertEquals(listOf("stop"), keys(tick(7_200_000)))
        assertEquals(emptyList<String>(), keys(tick(7_300_000, stopRequested = true)))
        // A zero limit means the default two hours.
        assertEquals(listOf("duration_1h50"), keys(tick(6_600_000, maxMs = 0)))
    }

    @Test
    fun aShortLimitSkipsTheTenMinuteWarningAndNamesItsMinutes() {
        assertEquals(emptyList<String>(), keys(tick(100_000, maxMs = 300_000)))
        val alert = tick(240_000, maxMs = 300_000).single() as VoiceRecordingLimitEffect.Alert
        assertEquals("duration_1h59", alert.key)
        assertTrue(alert.notificationMessage, alert.notificationMessage.contains("5 分钟"))
        assertEquals(listOf("stop"), keys(tick(300_000, maxMs = 300_000)))
    }
}
