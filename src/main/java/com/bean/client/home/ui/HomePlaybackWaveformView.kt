/*
 * Draws a fixed waveform whose bars before the playback position are bright, and lets the user
 * drag across it to scrub. A touch maps the finger's x to a fraction of the width, updates
 * progress and reports that fraction to the scrub listener. The report is marked as committed only
 * on up or cancel, and setting progress from outside redraws without calling the listener.
 */
package com.bean.client.home.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.max
import kotlin.math.roundToInt

class HomePlaybackWaveformView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Receives the fraction in 0..1 and whether the gesture has ended.
     */
    private var onScrub: ((Float, Boolean) -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    /**
     * Each value is multiplied by the view height to give one bar's height, and the table's length
     * fixes the number of bars.
     */
    private val amplitudes = floatArrayOf(
        0.42f, 0.54f, 0.66f, 0.90f, 0.64f, 0.70f, 0.86f, 0.72f,
        0.58f, 0.52f, 0.64f, 0.76f, 0.62f, 0.44f, 0.58f, 0.68f,
        0.80f, 0.64f, 0.70f, 0.54f, 0.38f, 0.50f, 0.66f, 0.78f,
        0.60f, 0.50f, 0.62f, 0.74f, 0.58f, 0.68f, 0.48f, 0.82f
    )

    var progress: Float = 0f
        set(value) {
            // The value is clamped to 0..1, and an unchanged value skips the redraw.
            val next = value.coerceIn(0f, 1f)
            if (field == next) return
            field = next
            invalidate()
        }

    init {
        isClickable = true
    }

    fun setOnScrubListener(listener: ((Float, Boolean) -> Unit)?) {
        onScrub = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0) return

        val density = resources.displayMetrics.density
        // At density 2, bars are 2px wide with 4px gaps, so 32 bars take 192px; once x passes the
        // width, the remaining bars are skipped because x stops advancing.
        val barWidth = max(1f, density * 1f)
        val gap = max(1.8f, density * 2f)
        val centerY = height / 2f
        val maxHeight = height.toFloat()
        val playedWidth = width * progress

        var x = 0f
        amplitudes.forEach { amplitude ->
            if (x > width) return@forEach
            val barHeight = max(maxHeight * amplitude, density * 3f)
            // Bars up to the playback position are drawn opaque, the rest dimmed.
            val alpha = if (x <= playedWidth) 255 else 120
            paint.color = Color.argb(alpha, 255, 255, 255)
            val top = centerY - barHeight / 2f
            val bottom = centerY + barHeight / 2f
            canvas.drawRoundRect(x, top, x + barWidth, bottom, barWidth, barWidth, paint)
            x += barWidth + gap
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A zero width falls back to the default handling, which also keeps updateFromTouch from
        // dividing by zero.
        if (!isEnabled || width <= 0) return super.onTouchEvent(event)
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over a horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                updateFromTouch(event.x, commit = false)
                true
            }
            MotionEvent.ACTION_MOVE -> {
                updateFromTouch(event.x, commit = false)
                true
            }
            MotionEvent.ACTION_UP -> {
                updateFromTouch(event.x, commit = true)
                parent?.requestDisallowInterceptTouchEvent(false)
                performClick()
                true
            }
            MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                updateFromTouch(event.x, commit = true)
                true
            }
            else -> super.onTouchEvent(event)
        }
    }

    override fun performClick(): Boolean = super.performClick()

    private fun updateFromTouch(x: Float, commit: Boolean) {
        // The touch x is rounded to a whole pixel first, so width 200 and x 50.4 give 0.25; the
        // listener is called every time, even when progress did not change.
        val next = (x.roundToInt().toFloat() / width.toFloat()).coerceIn(0f, 1f)
        progress = next
        onScrub?.invoke(next, commit)
    }
}
