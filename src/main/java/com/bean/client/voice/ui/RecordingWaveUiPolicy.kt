package com.bean.client.voice.ui

import kotlin.math.log10
import kotlin.math.pow

object RecordingWaveUiPolicy {
    fun resolve(amplitude: Float, voiceDetected: Boolean, paused: Boolean): RecordingWaveUi {
        // A zero level sits below the baseline, so a paused wave reads as flat.
        if (paused) return RecordingWaveUi(level = 0f, scrolling = false)
        return RecordingWaveUi(
            level = visualLevelFor(amplitude.coerceIn(0f, 1f)),
            scrolling = true
        )
    }

    // dBFS curve for the live display: levels at or below the noise gate stay at the
    // baseline, louder levels rise along a power curve up to full height.
    private fun visualLevelFor(amplitude: Float): Float {
        // Keeps log10 away from zero: the floor gives -120 dBFS instead of negative infinity.
        val linear = amplitude.coerceAtLeast(MIN_LINEAR_AMPLITUDE)
        val dbfs = 20f * log10(linear)
        if (dbfs <= NOISE_GATE_DBFS) return BASELINE_LEVEL
        // Worked example: an amplitude of 0.1 gives -20 dBFS. That normalizes to 22/34 ≈ 0.65,
        // curves to ≈ 0.45, and gives a level of ≈ 0.45.
        val normalized = ((dbfs - NOISE_GATE_DBFS) / (FULL_WAVEFORM_DBFS - NOISE_GATE_DBFS))
            .coerceIn(0f, 1f)
        val curved = normalized.toDouble().pow(LEVEL_CURVE).toFloat()
        return BASELINE_LEVEL + curved * (1f - BASELINE_LEVEL)
    }

    private const val MIN_LINEAR_AMPLITUDE = 0.000001f
    private const val NOISE_GATE_DBFS = -42f
    /**
     * Amplitudes at or above about 0.4 reach full height.
     */
    private const val FULL_WAVEFORM_DBFS = -8f

    // Keep the column height visible but understated even in room tone.
    private const val BASELINE_LEVEL = 0.008f
    /**
     * An exponent above 1 keeps mid-range levels lower than a linear map would.
     */
    private const val LEVEL_CURVE = 1.85
}
