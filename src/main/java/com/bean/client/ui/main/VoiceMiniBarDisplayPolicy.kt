/*
 * Maps the recording state to the mini bar's time label and waveform. Pausing gives level 0 with
 * no scrolling. Amplitudes below the gate give level 0 but keep scrolling. Amplitudes that pass
 * are rescaled into the range 0.18 to 1.
 */
package com.bean.client.ui.main

import com.bean.client.voice.ui.formatVoiceDurationMs
import kotlin.math.pow
import kotlin.ranges.coerceIn

/**
 * 迷你条录音显示策略：
 * 暂停时波形归零且不滚动；有声时用非线性曲线把电平映射到 [0.18, 1]。
 */
object VoiceMiniBarDisplayPolicy {

    /** 安静底噪：不驱动迷你波形。 */
    private const val SOUND_THRESHOLD = 0.006f

    /** 判定有声后的更低起响门限。 */
    private const val VOICE_DETECTED_FLOOR = 0.003f

    /** 达到参考峰值后认为可视化已满。 */
    private const val PEAK_REFERENCE_AMPLITUDE = 0.12f

    /** 非线性曲线指数，抬高低电平。 */
    private const val LEVEL_CURVE = 0.82

    /** 有声时的最低可视电平。 */
    private const val MINI_MIN_DETECTED_LEVEL = 0.18f

    /**
     * The paused flag is not used here, so the label is the formatted duration in both states.
     */
    fun label(elapsedMs: Long, paused: Boolean): String = formatVoiceDurationMs(elapsedMs)

    fun wave(amplitude: Float, voiceDetected: Boolean, paused: Boolean): VoiceMiniBarWaveUi {
        if (paused) return VoiceMiniBarWaveUi(0f, scrolling = false)
        val clamped = amplitude.coerceIn(0f, 1f)
        // Once voice is detected, the gate drops from 0.006 to 0.003.
        val shouldDrive = clamped >= SOUND_THRESHOLD || (voiceDetected && clamped >= VOICE_DETECTED_FLOOR)
        if (!shouldDrive) return VoiceMiniBarWaveUi(0f, scrolling = true)
        return VoiceMiniBarWaveUi(level = clamped.visualLevelFor(voiceDetected), scrolling = true)
    }

    private fun Float.visualLevelFor(voiceDetected: Boolean): Float {
        val floor = if (voiceDetected) VOICE_DETECTED_FLOOR else SOUND_THRESHOLD
        // For detected voice at amplitude 0.0615, the normalized value is (0.0615 − 0.003) / 0.117
        // = 0.5, the curve gives 0.5^0.82 ≈ 0.566, and the level is 0.18 + 0.566 × 0.82 ≈ 0.644.
        // Any amplitude of 0.12 or more gives a level of 1.
        val normalized = ((this - floor) / (PEAK_REFERENCE_AMPLITUDE - floor)).coerceIn(0f, 1f)
        val curved = normalized.toDouble().pow(LEVEL_CURVE).toFloat()
        return MINI_MIN_DETECTED_LEVEL + curved * (1f - MINI_MIN_DETECTED_LEVEL)
    }

    /** 暂停时不驱动波形动画。 */
    fun waveShouldAnimate(paused: Boolean): Boolean = !paused
}
