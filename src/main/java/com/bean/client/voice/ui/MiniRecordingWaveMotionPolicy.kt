/*
 * Turns raw levels into waveform bar heights in stages: smoothInputLevel filters incoming samples,
 * smoothVisualLevel eases the drawn level toward that result, and barHeightPx maps it through a
 * mild power curve. The object holds no state, so the caller passes each previous result back in
 * on the next frame.
 */
package com.bean.client.voice.ui

import kotlin.math.max
import kotlin.math.pow

/**
 * Smoothing and bar height rules for the mini recording waveform.
 */
object MiniRecordingWaveMotionPolicy {
    const val DEFAULT_SAMPLE_INTERVAL_MS = 33L
    const val MAX_FRAME_STEP_MS = 64L

    /**
     * Floor for sanitizeSampleIntervalMs: 10 becomes 32, while the default 33 passes unchanged.
     */
    private const val MIN_SAMPLE_INTERVAL_MS = 32L
    private const val DIRECT_RESPONSE_LEVEL = 0.025f
    private const val INPUT_RISE_WEIGHT = 0.92f
    private const val INPUT_FALL_WEIGHT = 0.86f
    private const val VISUAL_RISE_WEIGHT = 0.78f
    private const val VISUAL_FALL_WEIGHT = 0.86f
    private const val HEIGHT_CURVE = 0.92

    fun sanitizeSampleIntervalMs(value: Int): Long =
        value.toLong().coerceAtLeast(MIN_SAMPLE_INTERVAL_MS)

    fun smoothInputLevel(
        previous: Float,
        incoming: Float
    ): Float {
        val target = incoming.coerceIn(0f, 1f)
        // Targets at or below this level are returned as is, so near-silence drops at once rather
        // than easing down.
        if (target <= DIRECT_RESPONSE_LEVEL) {
            return target
        }
        val current = previous.coerceIn(0f, 1f)
        // Example: previous 0.2 and incoming 0.7 rise with weight 0.92, giving 0.2*0.08 + 0.7*0.92
        // = 0.66.
        val weight = if (target > current) INPUT_RISE_WEIGHT else INPUT_FALL_WEIGHT
        return lerp(current, target, weight)
    }

    fun smoothVisualLevel(
        previous: Float,
        latestInput: Float
    ): Float {
        val target = latestInput.coerceIn(0f, 1f)
        if (target <= DIRECT_RESPONSE_LEVEL) {
            return target
        }
        val current = previous.coerceIn(0f, 1f)
        val weight = if (target > current) VISUAL_RISE_WEIGHT else VISUAL_FALL_WEIGHT
        return lerp(current, target, weight)
    }

    /**
     * An exponent below 1 lifts lower levels slightly: 0.5 maps to about 0.53.
     */
    fun easedHeightLevel(level: Float): Float =
        level.coerceIn(0f, 1f).toDouble().pow(HEIGHT_CURVE).toFloat()

    fun barHeightPx(
        level: Float,
        maxHeightPx: Float,
        minHeightPx: Float
    ): Float {
        if (maxHeightPx <= 0f) {
            return 0f
        }
        // The minimum is clamped into [0, max], so a zero level still shows a bar that never
        // exceeds maxHeightPx.
        val minHeight = minHeightPx.coerceIn(0f, maxHeightPx)
        return max(minHeight, easedHeightLevel(level) * maxHeightPx)
            .coerceAtMost(maxHeightPx)
    }

    private fun lerp(
        start: Float,
        end: Float,
        weight: Float
    ): Float {
        return (start * (1f - weight) + end * weight).coerceIn(0f, 1f)
    }
}
