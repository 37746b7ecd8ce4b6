/*
 * Draws a scrolling strip of rounded vertical bars, one per level, with the newest at the right
 * edge. appendLevel smooths each input against the previous bar and keeps at most 140 values in a
 * deque, oldest first. onDraw walks the deque from newest to oldest and stops once bars fall off
 * the left edge. The front of the deque is padded with baseline bars so the strip fills the width
 * before real levels arrive, and onSizeChanged pads again when the view grows.
 */
package com.bean.client.me.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.collections.ArrayDeque
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class VoiceprintWaveformView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val barRect = RectF()
    private val levels = ArrayDeque<Float>()

    fun reset() {
        levels.clear()
        // Count depends on the current width, or on a density-based fallback before layout.
        repeat(minimumVisibleLevelCount()) {
            levels.add(BASELINE_LEVEL)
        }
        invalidate()
    }

    fun appendLevel(level: Float) {
        ensureMinimumVisibleLevels()
        val safeLevel = level.coerceIn(0f, 1f)
        val last = levels.lastOrNull() ?: BASELINE_LEVEL
        val risingAlpha = 0.78f
        val fallingAlpha = 0.18f
        // Rises fast and falls slowly: last 0.2 and input 1.0 give 0.824; then input 0 gives 0.824
        // × 0.82 ≈ 0.676.
        val alpha = if (safeLevel > last) risingAlpha else fallingAlpha
        val smoothed = last * (1f - alpha) + safeLevel * alpha
        // The baseline floor keeps a small stub visible during silence.
        levels.add(smoothed.coerceIn(BASELINE_LEVEL, 1f))
        while (levels.size > MAX_LEVEL_COUNT) {
            levels.removeFirst()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()
        if (width <= 0f || height <= 0f) {
            return
        }

        ensureMinimumVisibleLevels()
        val density = resources.displayMetrics.density
        val barWidth = 2f * density
        val gap = 4f * density
        val stride = barWidth + gap
        val centerY = height / 2f
        // Left edge of the newest bar sits one bar width in from the right edge.
        var startX = width - 0f - barWidth

        // Newest levels are drawn at the right edge, older ones to the left.
        levels.toList().asReversed().forEach { level ->
            val endX = startX + barWidth
            // A non-local return from onDraw: every older bar lies further left, so drawing stops
            // here.
            if (endX < -stride * 2f) {
                return
            }
            val normalized = level.toDouble().pow(0.92).toFloat()
            // Example: height 200 px, density 2, level 0.02 gives 0.02^0.92 ≈ 0.027, × 200 × 0.98
            // ≈ 5.4 px, above the 4 px minimum; the bar never exceeds the view height.
            val barHeight = min(
                height,
                max(barWidth, normalized * height * HEIGHT_MULTIPLIER)
            )
            paint.color = Color.argb(255, 0xE1, 0x44, 0x20)
            barRect.set(
                startX,
                centerY - barHeight / 2f,
                endX,
                centerY + barHeight / 2f
            )
            // A corner radius of half the width gives round caps.
            canvas.drawRoundRect(barRect, barWidth / 2f, barWidth / 2f, paint)
            startX -= stride
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        ensureMinimumVisibleLevels()
    }

    private fun ensureMinimumVisibleLevels() {
        val targetCount = minimumVisibleLevelCount()
        while (levels.size < targetCount) {
            levels.addFirst(BASELINE_LEVEL)
        }
    }

    /**
     * Example: density 2.75 and width 1080 give stride 16.5 and 1080 / 16.5 ≈ 65.5, rounded up to
     * 66, inside 60..140.
     */
    private fun minimumVisibleLevelCount(): Int {
        val barWidth = 2f * resources.displayMetrics.density
        val gap = 4f * resources.displayMetrics.density
        val stride = barWidth + gap
        val availableWidth = if (width > 0) width.toFloat() else {
            resources.displayMetrics.density * 355f
        }
        return kotlin.math.ceil(availableWidth / stride)
            .toInt()
            .coerceIn(MIN_VISIBLE_LEVEL_COUNT, MAX_LEVEL_COUNT)
    }

    private companion object {
        private const val MAX_LEVEL_COUNT = 140
        private const val BASELINE_LEVEL = 0.02f
        private const val MIN_VISIBLE_LEVEL_COUNT = 60
        private const val HEIGHT_MULTIPLIER = 0.98f
    }
}
