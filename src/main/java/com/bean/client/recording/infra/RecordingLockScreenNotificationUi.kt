/*
 * Pure helpers for the lock-screen recording notification: the chronometer base, the hh:mm:ss
 * elapsed text and a scrolling bar waveform. Each bar's height comes from a fixed pattern read at
 * frame plus bar index, scaled by a power level that voiceprintPowerLevel derives from raw
 * amplitude. Frames wrap modulo the pattern length, so any Int, including a negative one, is a
 * valid frame.
 */
package com.bean.client.recording.infra

import java.util.Locale

import kotlin.math.pow
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

object RecordingLockScreenNotificationUi {
    const val LOCK_WAVE_ANIMATION_INTERVAL_MS: Long = 500L

    private val WAVE_PATTERN = floatArrayOf(
        0.42f,
        0.56f,
        0.62f,
        1f,
        0.62f,
        0.72f,
        0.92f,
        0.50f,
        0.60f,
        0.68f,
        1f,
        0.64f,
        0.74f,
        0.90f,
        0.42f,
        0.56f,
        0.62f,
        1f,
        0.62f,
        0.72f,
        0.92f,
    )

    private const val MIN_ACTIVE_BAR_LEVEL = 0.10f
    private const val SILENCE_FLOOR = 0.004f
    private const val MIN_ACTIVE_POWER_LEVEL = 0.18f
    private const val PEAK_REFERENCE_AMPLITUDE = 0.16f
    private const val VOICEPRINT_POWER_CURVE = 0.55
    private const val SILENCE_SCROLL_POWER_LEVEL = 0.30f

    fun chronometerBase(nowElapsedRealtimeMs: Long, elapsedMs: Long): Long {
        // The result is the elapsed-realtime instant the chronometer counts from; a negative
        // elapsed time is treated as zero.
        return nowElapsedRealtimeMs - elapsedMs.coerceAtLeast(0L)
    }

    fun formatElapsed(elapsedMs: Long): String {
        // Example: 3_725_000 ms is 3725 s, which formats as "01:02:05"; hours do not wrap at 24.
        val totalSeconds = (elapsedMs.coerceAtLeast(0L) / 1000L).toInt()
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
    }

    val waveBarCount: Int
        get() = WAVE_PATTERN.size

    fun nextWaveFrame(frame: Int): Int {
        return normalizedWaveFrame(frame + 1)
    }

    fun normalizedWaveFrame(frame: Int): Int {
        // floorMod keeps the result within 0..20 even for a negative frame, so -1 maps to 20.
        return Math.floorMod(frame, WAVE_PATTERN.size)
    }

    fun waveBarLevel(frame: Int, barIndex: Int, powerLevel: Float = 1f): Float {
        val power = powerLevel.coerceIn(0f, 1f)
        val patternIndex = normalizedWaveFrame(frame) + barIndex
        val pattern = WAVE_PATTERN[Math.floorMod(patternIndex, WAVE_PATTERN.size)]
        // The scale runs from 0.30 at silence to 1.0 at full power. A 0.42 bar at power 0 gives
        // 0.126, a 1f bar at power 1 gives 1.0, and results are floored at 0.10.
        return (pattern * (SILENCE_SCROLL_POWER_LEVEL + power * 0.70f)).coerceIn(MIN_ACTIVE_BAR_LEVEL, 1f)
    }

    fun voiceprintPowerLevel(amplitude: Float): Float {
        val clamped = amplitude.coerceIn(0f, 1f)
        // Amplitudes at or below 0.004 count as silence and map to zero power.
        if (clamped <= SILENCE_FLOOR) return 0f
        val normalized = (clamped / PEAK_REFERENCE_AMPLITUDE).coerceIn(0f, 1f).toDouble()
        // The 0.55 exponent lifts quiet input, so an amplitude of 0.04 normalizes to 0.25 and maps
        // to about 0.47.
        val mapped = normalized.pow(VOICEPRINT_POWER_CURVE).toFloat()
        return mapped.coerceIn(MIN_ACTIVE_POWER_LEVEL, 1f)
    }
}
