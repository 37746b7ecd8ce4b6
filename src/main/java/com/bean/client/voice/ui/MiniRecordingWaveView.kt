/*
 * Draws a row of rounded vertical bars that scrolls right to left while recording is active, with
 * one bar per stored level sample. Callers push input levels through setLevel. The animation
 * runnable is posted each frame with postOnAnimation and advances a pixel offset by elapsed time;
 * for each whole bar step crossed, it shifts the sample buffer left and appends a new smoothed
 * level at the right end. onDraw sizes the buffer from the view width, then places each bar from
 * the right edge, scaling its height and alpha by level and fading bars near either edge.
 * Lifecycle and visibility callbacks cancel or restart the runnable, and the animationScheduled
 * flag keeps at most one tick pending.
 */
package com.bean.client.voice.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import com.bean.client.feature.voice.R
import kotlin.math.min

internal class MiniRecordingWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val MIN_SAMPLE_COUNT = 24
        private const val DEFAULT_GAP_DP = 6f
        private const val DEFAULT_STROKE_DP = 3f
        private const val DEFAULT_MIN_VOICE_HEIGHT_DP = 9f
        private const val DEFAULT_EDGE_FADE_WIDTH_DP = 48f
        private const val DEFAULT_IDLE_LEVEL = 0f
        /**
         * At level 0 the base alpha is MAX_ALPHA_FRACTION * 255 = 173.4, which truncates to 173,
         * matching this floor. At eased level 1, 173.4 + 0.32 * 255 = 255.
         */
        private const val MIN_ALPHA = 173
        private const val MAX_ALPHA_FRACTION = 0.68f
        private const val ALPHA_RANGE_FRACTION = 0.32f
        private const val HEIGHT_MULTIPLIER = 0.924f
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Index 0 holds the oldest sample and lastIndex holds the newest, which is drawn at the right
     * edge; the array stays empty until the view has a width.
     */
    private var samples = FloatArray(0)
    /**
     * This is the part of one step scrolled since the last append; the tick loop keeps it in [0,
     * step), and every bar's distance from the right edge includes it, so bars slide smoothly
     * between appends.
     */
    private var scrollOffsetPx = 0f
    private var scrolling = false
    private var animationScheduled = false
    private var lastFrameAtMs = 0L
    private var latestInputLevel = 0f
    private var visualLevel = 0f

    private var configuredStrokeWidthPx: Float = dp(DEFAULT_STROKE_DP)
    private var configuredGapPx: Float = dp(DEFAULT_GAP_DP)
    private var configuredMinVoiceHeightPx: Float = dp(DEFAULT_MIN_VOICE_HEIGHT_DP)
    private var configuredEdgeFadeWidthPx: Float = dp(DEFAULT_EDGE_FADE_WIDTH_DP)
    private var configuredIdleLevel = DEFAULT_IDLE_LEVEL
    private var configuredSampleIntervalMs = 33L

    private val animationTick = object : Runnable {
        override fun run() {
            animationScheduled = false
            if (!scrolling || !isReadyToAnimate()) {
                lastFrameAtMs = 0L
                return
            }

            val now = SystemClock.uptimeMillis()
            // A first frame after a reset counts as zero elapsed so bars do not jump. The 64 ms
            // cap limits a stall: with a 33 ms interval and a 9 px step, one frame advances at
            // most about 17.5 px, which appends at most two samples.
            val elapsedMs = if (lastFrameAtMs == 0L) {
                0L
            } else {
                (now - lastFrameAtMs).coerceIn(0L, 64L)
            }
            lastFrameAtMs = now
            val step = sampleStepPx()
            // For example, 16 ms elapsed, a 33 ms interval and a 9 px step add 16 / 33 * 9 ≈ 4.36
            // px.
            scrollOffsetPx += (elapsedMs.toFloat() / configuredSampleIntervalMs) * step

            // Each full step of scrolling consumes one new sample at the right edge.
            while (scrollOffsetPx >= step) {
                scrollOffsetPx -= step
                appendSample(nextSampleLevel())
            }
            invalidate()
            scheduleAnimation()
        }
    }

    init {
        // XML attributes override the dp defaults; the idle level is clamped to 0..1, and the
        // interval passes through the policy's sanitizer.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MiniRecordingWaveView, defStyleAttr, 0)
        try {
            paint.color = ta.getColor(R.styleable.MiniRecordingWaveView_waveColor, Color.BLACK)
            configuredStrokeWidthPx = ta.getDimension(R.styleable.MiniRecordingWaveView_waveStrokeWidth, dp(DEFAULT_STROKE_DP))
            configuredGapPx = ta.getDimension(R.styleable.MiniRecordingWaveView_waveGap, dp(DEFAULT_GAP_DP))
            configuredMinVoiceHeightPx = ta.getDimension(R.styleable.MiniRecordingWaveView_waveMinVoiceHeight, dp(DEFAULT_MIN_VOICE_HEIGHT_DP))
            configuredEdgeFadeWidthPx = ta.getDimension(R.styleable.MiniRecordingWaveView_waveEdgeFadeWidth, dp(DEFAULT_EDGE_FADE_WIDTH_DP))
            configuredIdleLevel = ta.getFloat(R.styleable.MiniRecordingWaveView_waveIdleLevel, DEFAULT_IDLE_LEVEL)
                .coerceIn(0f, 1f)
            configuredSampleIntervalMs = MiniRecordingWaveMotionPolicy.sanitizeSampleIntervalMs(
                ta.getInt(
                    R.styleable.MiniRecordingWaveView_waveSampleIntervalMs,
                    33,
                ),
            )
        } finally {
            ta.recycle()
        }
    }

    fun setLevel(value: Float) {
        // Any positive level counts as active, so a level of 0 stops scrolling and clears the
        // bars.
        setLevel(value, value > 0f)
    }

    fun setLevel(value: Float, active: Boolean) {
        val clamped = value.coerceIn(0f, 1f)
        // Clearing runs before the early-exit check, so an inactive call always wipes the samples
        // and cancels the tick.
        if (!active) {
            clearSamples()
        }
        // The raw clamped input is compared with the stored smoothed level, not with the previous
        // raw input.
        if (clamped == latestInputLevel && active == scrolling) {
            return
        }
        // The new input is blended with the previous stored level rather than replacing it.
        latestInputLevel = MiniRecordingWaveMotionPolicy.smoothInputLevel(latestInputLevel, clamped)
        scrolling = active
        invalidate()
        if (scrolling) {
            scheduleAnimation()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleAnimation()
    }

    /**
     * Resetting the flag lets a later scheduleAnimation post again, and zeroing lastFrameAtMs
     * makes the first frame after reattaching advance nothing.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(animationTick)
        animationScheduled = false
        lastFrameAtMs = 0L
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Becoming visible resumes the tick; becoming hidden cancels it with the same reset as
        // detaching.
        if (visibility == VISIBLE) {
            scheduleAnimation()
        } else {
            removeCallbacks(animationTick)
            animationScheduled = false
            lastFrameAtMs = 0L
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            scheduleAnimation()
        } else {
            removeCallbacks(animationTick)
            animationScheduled = false
            lastFrameAtMs = 0L
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // While scrolling, the next tick redraws at the new size; otherwise no tick runs, so the
        // view redraws directly.
        if (scrolling) {
            scheduleAnimation()
            return
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The buffer is sized here because the width is known only after layout.
        ensureSampleCapacity()
        if (samples.isEmpty()) return

        val draw = barStrokePx()
        val step = sampleStepPx()
        val centerY = height / 2f
        val minVoiceHeight = configuredMinVoiceHeightPx
        val maxAmplitude = height * HEIGHT_MULTIPLIER

        paint.strokeWidth = draw

        for ((index, level) in samples.withIndex()) {
            // The newest bar with a zero offset gets rightOffset 0, so centerX = width - stroke /
            // 2 and its stroke touches the right edge; each older bar sits one step further left.
            val rightOffset = (samples.lastIndex - index) * step + scrollOffsetPx
            val centerX = width - draw / 2f - rightOffset
            // Bars more than one stroke width outside the canvas are skipped.
            if (centerX < -draw || centerX > width + draw) continue

            val eased = MiniRecordingWaveMotionPolicy.easedHeightLevel(level)
            val lineHeight = MiniRecordingWaveMotionPolicy.barHeightPx(
                level = level,
                maxHeightPx = maxAmplitude,
                minHeightPx = minVoiceHeight,
            )
            val rightFade = barAlpha(centerX)
            val alphaRange = ALPHA_RANGE_FRACTION * 255f
            val alpha = (eased * alphaRange + MAX_ALPHA_FRACTION * 255f).toInt().coerceIn(MIN_ALPHA, 255)
            // The level-based alpha is scaled by the edge fade, so a bar with alpha 255 and fade
            // 99 draws at 99.
            paint.alpha = (alpha * rightFade / 255f).toInt().coerceIn(0, 255)
            canvas.drawLine(
                centerX,
                centerY - lineHeight / 2f,
                centerX,
                centerY + lineHeight / 2f,
                paint,
            )
        }

        paint.alpha = 255
    }

    private fun ensureSampleCapacity() {
        if (width <= 0) return
        val step = sampleStepPx()
        val minCount = MIN_SAMPLE_COUNT
        // For example, at density 1 (a 9 px step and a 6 px gap), a width of 300 gives (306 / 9) =
        // 34, which is at least 24, plus 2, for 36 samples.
        val wantedByWidth = ((width + sampleGapPx()) / step).toInt().coerceAtLeast(minCount) + 2
        if (samples.size == wantedByWidth) return

        // Keep the newest samples, aligned to the right edge.
        val retained = FloatArray(wantedByWidth)
        val copied = min(samples.size, retained.size)
        if (copied > 0) {
            // The newest values are copied to the right end. Shrinking drops the oldest values,
            // and growing leaves zeroed slots on the left.
            System.arraycopy(samples, samples.size - copied, retained, retained.size - copied, copied)
        }
        samples = retained
    }

    private fun clearSamples() {
        if (samples.isNotEmpty()) samples.fill(0f)
        scrollOffsetPx = 0f
        removeCallbacks(animationTick)
        animationScheduled = false
        lastFrameAtMs = 0L
        latestInputLevel = 0f
        visualLevel = 0f
    }

    private fun appendSample(sample: Float) {
        ensureSampleCapacity()
        if (samples.isEmpty()) return
        if (samples.size > 1) {
            // Shifting left by one drops the oldest sample at index 0.
            System.arraycopy(samples, 1, samples, 0, samples.size - 1)
        }
        samples[samples.lastIndex] = sample
    }

    private fun nextSampleLevel(): Float {
        // The idle level is the target whenever input is zero, and visualLevel eases toward it
        // rather than jumping.
        val target = if (latestInputLevel > 0f) latestInputLevel else configuredIdleLevel
        visualLevel = MiniRecordingWaveMotionPolicy.smoothVisualLevel(visualLevel, target)
        return visualLevel
    }

    private fun scheduleAnimation() {
        if (animationScheduled || !scrolling || !isReadyToAnimate()) return
        animationScheduled = true
        postOnAnimation(animationTick)
    }

    private fun isReadyToAnimate(): Boolean {
        // The tick runs only while attached, shown, in a visible window and with a non-zero size.
        return isAttachedToWindow && isShown && windowVisibility == VISIBLE && width > 0 && height > 0
    }

    private fun barStrokePx(): Float = configuredStrokeWidthPx

    private fun sampleGapPx(): Float = configuredGapPx

    private fun sampleStepPx(): Float = barStrokePx() + sampleGapPx()

    private fun barAlpha(centerX: Float): Int {
        val fade = configuredEdgeFadeWidthPx
        if (fade <= 0f) return 255

        // Using the distance to the nearer edge fades both sides; a bar left of x = 0 gets a
        // negative distance, which clamps to progress 0 and alpha 48.
        val distanceFromEdge = min(centerX, width - centerX)
        if (distanceFromEdge >= fade) return 255

        val edgeProgress = (distanceFromEdge / fade).coerceIn(0f, 1f)
        // For example, with a 48 px fade, a bar 12 px from an edge gives progress 0.25 and alpha
        // 48 + 51.75, truncated to 99.
        return (48f + 207f * edgeProgress).toInt().coerceIn(48, 255)
    }

    /**
     * The field initializers call this after the View superclass constructor has run, so resources
     * is already available.
     */
    private fun dp(value: Float): Float {
        return value * resources.displayMetrics.density
    }
}
