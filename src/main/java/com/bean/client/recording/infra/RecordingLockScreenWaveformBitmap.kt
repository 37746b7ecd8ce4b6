/*
 * Draws the lock-screen waveform as a small bitmap of round-capped vertical bars, one per pattern
 * entry, whose heights come from RecordingLockScreenNotificationUi.waveBarLevel. Bitmaps are
 * cached by screen density, frame and power quantized to twentieths in a synchronized LRU map of
 * up to 80 entries. A cached bitmap is returned as the same shared instance, and a recycled one is
 * redrawn and replaced.
 */
package com.bean.client.recording.infra

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import java.util.LinkedHashMap

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

object RecordingLockScreenWaveformBitmap {
    private const val WAVE_WIDTH_DP = 117f
    private const val WAVE_HEIGHT_DP = 29f
    private const val STROKE_WIDTH_DP = 2f
    private const val MAX_BAR_HEIGHT_DP = 27f
    private const val MIN_BAR_HEIGHT_DP = 9f
    private const val POWER_CACHE_BUCKETS = 20
    private const val MAX_CACHE_ENTRIES = 80

    // Access-ordered map that drops the least recently used bitmap once full.
    private val cache = object : LinkedHashMap<Int, Bitmap>(MAX_CACHE_ENTRIES, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, Bitmap>?): Boolean {
            return size > MAX_CACHE_ENTRIES
        }
    }

    fun render(
        resources: Resources,
        frame: Int,
        powerLevel: Float = 1f,
    ): Bitmap {
        val normalizedFrame = RecordingLockScreenNotificationUi.normalizedWaveFrame(frame)
        val clampedLevel = powerLevel.coerceIn(0f, 1f)
        // Quantizing the power keeps the cache small; for example 0.47 becomes 9.4, which rounds
        // to 9.
        val powerStep = (clampedLevel * POWER_CACHE_BUCKETS).roundToInt()
        // Key combines screen density, animation frame and quantized power level.
        val key = resources.displayMetrics.densityDpi * 100_000 +
            normalizedFrame * 1_000 +
            powerStep
        // The lock covers only map access, so two threads may render the same key, and the later
        // put replaces the earlier one.
        synchronized(cache) {
            cache[key]?.takeIf { !it.isRecycled }?.let { return it }
        }

        val density = resources.displayMetrics.density
        val width = WAVE_WIDTH_DP.dp(density).roundToInt().coerceAtLeast(1)
        val height = WAVE_HEIGHT_DP.dp(density).roundToInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(225, 68, 32)
            strokeCap = Paint.Cap.ROUND
            strokeWidth = STROKE_WIDTH_DP.dp(density)
        }

        val centerY = height / 2f
        val minBarHeight = MIN_BAR_HEIGHT_DP.dp(density)
        val maxBarHeight = MAX_BAR_HEIGHT_DP
            .dp(density)
            .coerceAtMost(height - paint.strokeWidth)
        val barCount = RecordingLockScreenNotificationUi.waveBarCount
        // Insetting by half a stroke keeps the round caps of the first and last bars from being
        // clipped.
        val left = paint.strokeWidth / 2f
        val usableWidth = (width - paint.strokeWidth).coerceAtLeast(1f)
        repeat(barCount) { index ->
            val level = RecordingLockScreenNotificationUi.waveBarLevel(
                frame = normalizedFrame,
                barIndex = index,
                powerLevel = clampedLevel,
            )
            // Bars are spaced evenly so the first sits at left and the last at left + usableWidth;
            // barCount is 21, so the divisor is never zero.
            val x = left + index / (barCount - 1f) * usableWidth
            // Levels between 0.10 and 1 map linearly between the minimum and maximum bar heights.
            val barHeight = minBarHeight + (maxBarHeight - minBarHeight) * level
            canvas.drawLine(x, centerY - barHeight / 2f, x, centerY + barHeight / 2f, paint)
        }

        synchronized(cache) {
            cache[key] = bitmap
        }
        return bitmap
    }

    private fun Float.dp(density: Float): Float = this * density
}
