/*
 * Draws a twelve-segment spinner whose segments fade from faint to opaque around a circle, and
 * turns the whole circle by a single angle. While the user drags, callers set that angle through
 * setDragRotation. startFastSpin hands the angle to an endless ValueAnimator that turns one full
 * circle every 420 ms, starting from wherever the drag left it. The fast-spin request is a flag
 * kept apart from the animator: hiding the view or its window only pauses the animator, and
 * updateAnimationState resumes it when the view is shown again. Detaching calls stopFastSpin,
 * which clears the request itself.
 */
package com.bean.client.shell.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A compact classic twelve-segment spinner for pull-to-refresh.
 * While dragging only [rotationDegrees] advances; a fast spin animates it continuously.
 */
class ClassicPullRefreshSpinnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * Colour, width and cap are overwritten from the fields below on every draw, so only
     * anti-aliasing and the stroke style set here persist.
     */
    private val segmentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(112, 112, 112)
        strokeCap = Paint.Cap.BUTT
        style = Paint.Style.STROKE
    }
    // Per-segment alpha, from the faintest to the most opaque segment.
    private val segmentAlphas = intArrayOf(54, 68, 82, 96, 112, 130, 150, 172, 196, 218, 236, 250)
    private var segmentColor: Int = Color.rgb(112, 112, 112)
    /**
     * Multiplies every segment alpha; configureVisuals keeps it within 0..1.
     */
    private var segmentAlphaScale = 1f
    private var segmentStrokeCap: Paint.Cap = Paint.Cap.BUTT
    private var rotationDegrees = 0f
    private var animator: ValueAnimator? = null
    private var fastSpinRequested = false

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun configureVisuals(
        color: Int,
        alphaScale: Float = 1f,
        strokeCap: Paint.Cap = Paint.Cap.BUTT,
    ) {
        segmentColor = color
        // Clamping keeps each scaled alpha at or below its table value; for example, 0.5 turns the
        // opaque 250 into 125.
        segmentAlphaScale = alphaScale.coerceIn(0f, 1f)
        segmentStrokeCap = strokeCap
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize uses this 28dp size unless the parent demands an exact size or caps it
        // lower.
        val preferred = dp(28)
        setMeasuredDimension(
            resolveSize(preferred, widthMeasureSpec),
            resolveSize(preferred, heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val availableWidth = width - paddingLeft - paddingRight
        val availableHeight = height - paddingTop - paddingBottom
        // Uses the smaller side so that the ring stays circular in non-square views.
        val size = minOf(availableWidth, availableHeight).toFloat()
        if (size <= 0f) return

        val cx = paddingLeft + availableWidth / 2f
        val cy = paddingTop + availableHeight / 2f
        // For example, 28dp at density 2 gives size 56px, so the stroke is max(5.04, 4) = 5.04px.
        val strokeWidth = (size * 0.09f).coerceAtLeast(dp(2).toFloat())
        // With size 56px, segments run from 11.2px to 22.4px from the centre, leaving 5.6px of the
        // 28px half-size free.
        val innerRadius = size * 0.20f
        val outerRadius = size * 0.40f
        segmentPaint.color = segmentColor
        segmentPaint.strokeWidth = strokeWidth
        segmentPaint.strokeCap = segmentStrokeCap

        canvas.save()
        // The outer save and rotate apply the drag or spin angle once. The inner save and restore
        // for each segment keep the per-segment turns from adding up.
        canvas.rotate(rotationDegrees, cx, cy)
        repeat(SEGMENT_COUNT) { index ->
            canvas.save()
            canvas.rotate(index * SEGMENT_SWEEP_DEGREES, cx, cy)
            segmentPaint.alpha = (segmentAlphas[index] * segmentAlphaScale)
                .toInt()
                .coerceIn(0, 255)
            // Each segment is drawn straight up from the centre; the rotations place it.
            canvas.drawLine(cx, cy - outerRadius, cx, cy - innerRadius, segmentPaint)
            canvas.restore()
        }
        canvas.restore()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAnimationState()
    }

    override fun onDetachedFromWindow() {
        // resetRotation false keeps the current angle on screen, but the spin request is cleared,
        // so reattaching does not resume spinning.
        stopFastSpin(resetRotation = false)
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateAnimationState()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        updateAnimationState()
    }

    /** Sets the rotation shown while dragging; ignored during a fast spin. */
    fun setDragRotation(degrees: Float) {
        // While the animator owns rotationDegrees, drag angles are dropped, not queued.
        if (fastSpinRequested) return
        // Kotlin's % keeps the sign, so 390 becomes 30 and -30 stays -30.
        rotationDegrees = degrees % 360f
        invalidate()
    }

    fun startFastSpin() {
        fastSpinRequested = true
        updateAnimationState()
    }

    fun stopFastSpin(resetRotation: Boolean) {
        fastSpinRequested = false
        stopAnimation(resetRotation)
    }

    private fun updateAnimationState() {
        // isShown also accounts for the visibility of ancestors, so a hidden parent pauses the
        // spin.
        if (!fastSpinRequested || !isAttachedToWindow || !isShown || windowVisibility != VISIBLE) {
            stopAnimation(resetRotation = false)
            return
        }
        startAnimation()
    }

    private fun startAnimation() {
        // Repeated visibility callbacks would otherwise restart the spin from zero and make it
        // jump.
        if (animator?.isStarted == true) return
        // Captures the current angle so the spin continues from it; a start of 100° with an
        // animated value of 300 gives 40°.
        val startDegrees = rotationDegrees
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 420L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { value ->
                rotationDegrees = (startDegrees + value.animatedValue as Float) % 360f
                invalidate()
            }
            start()
        }
    }

    private fun stopAnimation(resetRotation: Boolean) {
        // Dropping the reference lets the next startAnimation build a fresh animator from the
        // current angle.
        animator?.cancel()
        animator = null
        if (resetRotation) {
            rotationDegrees = 0f
            invalidate()
        }
    }

    /**
     * Truncates toward zero, unlike the rounding used by the sheet helpers.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private companion object {
        const val SEGMENT_COUNT = 12
        // 30° per segment.
        const val SEGMENT_SWEEP_DEGREES = 360f / SEGMENT_COUNT
    }
}
