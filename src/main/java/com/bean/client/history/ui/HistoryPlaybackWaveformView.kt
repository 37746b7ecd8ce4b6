/*
 * Draws a fixed row of rounded bars whose opacity shows playback progress, and turns touches on it
 * into scrub callbacks. onDraw measures the bar span that updateFromTouch later divides by, so
 * touch positions map onto the bars rather than onto the full width. onTouchEvent claims the
 * gesture on ACTION_DOWN, previews on each move and commits on release or cancel. A fast leftward
 * swipe, once detected, stops scrubbing for the rest of that gesture and fires its own listener a
 * single time instead.
 */
package com.bean.client.history.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.max
import kotlin.math.roundToInt

class HistoryPlaybackWaveformView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    /**
     * Fixed bar heights as fractions of the view height, one bar per entry (32 bars); the drawing
     * uses only this table.
     */
    private val amplitudes = floatArrayOf(
        0.42f, 0.54f, 0.66f, 0.90f, 0.64f, 0.70f, 0.86f, 0.72f,
        0.58f, 0.52f, 0.64f, 0.76f, 0.62f, 0.44f, 0.58f, 0.68f,
        0.80f, 0.64f, 0.70f, 0.54f, 0.38f, 0.50f, 0.66f, 0.78f,
        0.60f, 0.50f, 0.62f, 0.74f, 0.58f, 0.68f, 0.48f, 0.82f
    )

    /**
     * Per-gesture swipe state; the down position, time and dispatched flag are reset on every
     * ACTION_DOWN.
     */
    private var onFastLeftSwipe: (() -> Unit)? = null
    private var fastLeftSwipeMinDistancePx: Int = 0
    private var fastLeftSwipeMaxVerticalDriftPx: Int = 0
    private var fastLeftSwipeMinVelocityPxPerSecond: Int = 0
    private var touchDownRawX: Float = 0f
    private var touchDownRawY: Float = 0f
    private var touchDownTimeMs: Long = 0L
    private var fastLeftSwipeDispatched: Boolean = false

    /**
     * Out-of-range values are clamped to 0..1, and a redraw is requested only when the clamped
     * value actually changes.
     */
    var progress: Float = 0f
        set(value) {
            val coerced = value.coerceIn(0f, 1f)
            if (field == coerced) return
            field = coerced
            invalidate()
        }

    /**
     * Receives the new progress and whether it is final: false while dragging, true on release or
     * cancel.
     */
    private var onScrub: ((Float, Boolean) -> Unit)? = null

    // The span the bars cover, set on each draw; progress runs across it, not the whole width.
    private var barsSpanPx = 0f

    init {
        isClickable = true
    }

    fun setOnScrubListener(listener: ((Float, Boolean) -> Unit)?) {
        onScrub = listener
    }

    /**
     * Only stores the thresholds and listener; passing a null listener turns swipe detection off,
     * so every move scrubs.
     */
    fun setOnFastLeftSwipeListener(
        minDistancePx: Int,
        maxVerticalDriftPx: Int,
        minVelocityPxPerSecond: Int,
        listener: (() -> Unit)?
    ) {
        fastLeftSwipeMinDistancePx = minDistancePx
        fastLeftSwipeMaxVerticalDriftPx = maxVerticalDriftPx
        fastLeftSwipeMinVelocityPxPerSecond = minVelocityPxPerSecond
        onFastLeftSwipe = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn before layout, and barsSpanPx keeps its last value.
        if (width <= 0 || height <= 0) return
        val density = resources.displayMetrics.density
        val barWidth = max(1f, 1f * density)
        val gap = max(1.8f, 2f * density)
        val centerY = height / 2f
        val maxBarHeight = height.toFloat()
        // With density 2, each bar is 2px wide with a 4px gap, so 32 bars span 192px; in a
        // 150px-wide view the span is cut to 150.
        barsSpanPx = (amplitudes.size * (barWidth + gap)).coerceAtMost(width.toFloat())
        // With progress 0.5 over a 192px span, progressX is 96, so the bar starting at x = 96 (the
        // 17th) is still opaque.
        val progressX = progress * barsSpanPx

        var x = 0f
        for (amplitude in amplitudes) {
            // Stops once a bar would start past the right edge, which can happen when the span was
            // cut to the width.
            if (x > width) break
            // Bars never get shorter than 3dp, however small the amplitude.
            val barHeight = max(3f * density, amplitude * maxBarHeight)
            // Bars before the playback position are drawn fully opaque.
            val alpha = if (x <= progressX) 255 else 120
            paint.color = Color.argb(alpha, 255, 255, 255)
            canvas.drawRoundRect(
                x,
                centerY - barHeight / 2f,
                x + barWidth,
                centerY + barHeight / 2f,
                barWidth,
                barWidth,
                paint
            )
            x += barWidth + gap
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When the view is disabled or not yet laid out, the default View handling applies and no
        // scrub or swipe happens.
        if (!isEnabled || width <= 0) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchDownRawX = event.rawX
                touchDownRawY = event.rawY
                touchDownTimeMs = event.eventTime
                fastLeftSwipeDispatched = false
                // Stops a scrolling parent from taking over the drag; the claim is released on up,
                // on cancel or when a swipe fires.
                parent?.requestDisallowInterceptTouchEvent(true)
                updateFromTouch(event.x, commit = false)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // After a swipe has fired, moves no longer scrub; previews sent before it fired
                // are not followed by a commit.
                if (dispatchFastLeftSwipeIfNeeded(event)) {
                    return true
                }
                updateFromTouch(event.x, commit = false)
                return true
            }

            MotionEvent.ACTION_UP -> {
                // A gesture that ended as a swipe commits no scrub and triggers no click.
                if (fastLeftSwipeDispatched) {
                    fastLeftSwipeDispatched = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                    return true
                }
                updateFromTouch(event.x, commit = true)
                parent?.requestDisallowInterceptTouchEvent(false)
                performClick()
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                if (fastLeftSwipeDispatched) {
                    fastLeftSwipeDispatched = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                    return true
                }
                parent?.requestDisallowInterceptTouchEvent(false)
                // A cancelled drag still commits, at the position reported by the cancel event.
                updateFromTouch(event.x, commit = true)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Called from ACTION_UP after the commit, so click listeners and accessibility clicks still
     * fire for a tap.
     */
    override fun performClick(): Boolean {
        return super.performClick()
    }

    private fun dispatchFastLeftSwipeIfNeeded(event: MotionEvent): Boolean {
        // Returns true once the swipe has fired, so the listener runs once per gesture. Deltas use
        // raw screen coordinates to match the values stored on ACTION_DOWN.
        val listener = onFastLeftSwipe ?: return false
        if (fastLeftSwipeDispatched) return true
        if (
            HistoryPlaybackScrollCollapsePolicy.isFastRightToLeftSwipe(
                deltaX = event.rawX - touchDownRawX,
                deltaY = event.rawY - touchDownRawY,
                elapsedMs = event.eventTime - touchDownTimeMs,
                minDistancePx = fastLeftSwipeMinDistancePx,
                maxVerticalDriftPx = fastLeftSwipeMaxVerticalDriftPx,
                minVelocityPxPerSecond = fastLeftSwipeMinVelocityPxPerSecond
            )
        ) {
            fastLeftSwipeDispatched = true
            // Hands the rest of the gesture back to the parent before notifying the listener.
            parent?.requestDisallowInterceptTouchEvent(false)
            listener.invoke()
            return true
        }
        return false
    }

    /**
     * Before the first draw, barsSpanPx is 0, so the view width is used as the span instead.
     */
    private fun updateFromTouch(x: Float, commit: Boolean) {
        // x is rounded to whole pixels first, so over a 200px bar span x = 49.6 gives 50 / 200 =
        // 0.25. The listener gets commit false while dragging and true on release or cancel.
        val nextProgress = (x.roundToInt().toFloat() / (barsSpanPx.takeIf { it > 0f } ?: width.toFloat())).coerceIn(0f, 1f)
        progress = nextProgress
        onScrub?.invoke(nextProgress, commit)
    }
}
