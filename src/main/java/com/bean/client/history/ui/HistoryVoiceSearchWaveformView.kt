/*
 * Draws a row of rounded bars whose heights follow two sine waves moved by an advancing phase,
 * animated only while running, attached and visible. start and stop toggle running; a Runnable
 * posted on each animation frame advances the phase by real elapsed time and reposts itself.
 * Attach and visibility changes repost or cancel it. Setting isCancelling switches the bars to the
 * red cancel colour, and stop resets the phase so the bars return to their rest shape.
 */
package com.bean.client.history.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI

class HistoryVoiceSearchWaveformView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private var running = false
    private var phase = 0f
    private var lastFrameAtMs = 0L

    var isCancelling: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    private val frameTick = object : Runnable {
        override fun run() {
            if (!running) return
            val now = SystemClock.uptimeMillis()
            // The first tick after a start or resume uses the nominal 16 ms; later gaps clamp to
            // 1..48 ms, so a 100 ms stall advances the phase by 48/16 × 0.16 = 0.48.
            val deltaMs = if (lastFrameAtMs == 0L) {
                FRAME_MS
            } else {
                (now - lastFrameAtMs).coerceIn(1L, MAX_FRAME_STEP_MS)
            }
            lastFrameAtMs = now
            phase += (deltaMs.toFloat() / FRAME_MS.toFloat()) * PHASE_STEP
            invalidate()
            scheduleFrame()
        }
    }

    fun start() {
        if (running) return
        running = true
        lastFrameAtMs = 0L
        invalidate()
        scheduleFrame()
    }

    fun stop() {
        // Already stopped at rest: skip the redundant invalidate.
        if (!running && phase == 0f) return
        running = false
        phase = 0f
        lastFrameAtMs = 0L
        removeCallbacks(frameTick)
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleFrame()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(frameTick)
        // Running is cleared on detach, so start must be called again after reattach;
        // onAttachedToWindow only reposts when start ran while detached.
        running = false
        lastFrameAtMs = 0L
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            scheduleFrame()
        } else {
            removeCallbacks(frameTick)
            // Reset so the first tick after becoming visible does not count the hidden interval.
            lastFrameAtMs = 0L
        }
    }

    private fun scheduleFrame() {
        if (!running || visibility != VISIBLE || !isAttachedToWindow) return
        // Removing first keeps at most one tick queued.
        removeCallbacks(frameTick)
        postOnAnimation(frameTick)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0) return

        paint.color = if (isCancelling) CANCEL_COLOR else WAVE_COLOR
        val density = resources.displayMetrics.density
        val gap = density * 3f
        val minHeight = density * 5f
        // The width is split among 42 bars and 41 gaps, at least 2 dp each, e.g. density 2 and
        // width 600 px gives (600 − 246) / 42 ≈ 8.4 px.
        val barWidth = maxOf(density * 2f, (width - (BAR_COUNT - 1) * gap) / BAR_COUNT)
        val centerY = height / 2f

        for (index in 0 until BAR_COUNT) {
            // Spread 0..1 across the row; the fast wave spans 2.5 sine periods and the slow one
            // 5.5, moving in opposite directions as the phase grows.
            val normalized = index / (BAR_COUNT - 1).toFloat()
            val fast = normalizedWave(normalized * 5f * PI.toFloat() + phase)
            val slow = normalizedWave(normalized * 11f * PI.toFloat() - phase * 1.25f)
            val amplitude = fast * 0.7f + slow * 0.3f
            // Maps amplitude 0..1 to 22%–100% of the height, floored at 5 dp; amplitude 0.5 gives
            // 0.61 × height.
            val barHeight = maxOf(minHeight, height * (amplitude * 0.78f + 0.22f))
            val left = index * (barWidth + gap)
            val top = centerY - barHeight / 2f
            canvas.drawRoundRect(
                left,
                top,
                left + barWidth,
                centerY + barHeight / 2f,
                barWidth / 2f,
                barWidth / 2f,
                paint,
            )
        }
    }

    private fun normalizedWave(value: Float): Float {
        // The coerce keeps float rounding from leaving the 0..1 range.
        return ((kotlin.math.sin(value) + 1f) * 0.5f).coerceIn(0f, 1f)
    }

    private companion object {
        const val BAR_COUNT = 42
        const val FRAME_MS = 16L
        const val MAX_FRAME_STEP_MS = 48L
        const val PHASE_STEP = 0.16f
        val WAVE_COLOR = Color.argb(230, 255, 255, 255)
        val CANCEL_COLOR = Color.argb(235, 255, 88, 95)
    }
}
