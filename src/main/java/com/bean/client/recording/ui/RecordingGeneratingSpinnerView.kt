/*
 * Draws one bitmap centred in a square view and animates the view itself, spinning it while its
 * scale pulses. Attach and visibility changes start the animation, and detach or hiding stops it.
 * maybeStartAnimation builds a fresh AnimatorSet only when the view is shown, no set has been
 * started and system animators are enabled. stopAnimation cancels the set and restores rotation
 * and scale, so the next start begins from rest. Icon size comes from
 * RecordingGeneratingSpinnerGeometry, so the icon stays inside the bounds at maximum scale.
 */
package com.bean.client.recording.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.bean.client.recording.R

internal class RecordingGeneratingSpinnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Decoded on the first draw and kept for the life of the view.
     */
    private val iconBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.recording_deliverable_generating_icon)
    }
    private val iconBounds = RectF()
    private var animator: AnimatorSet? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        maybeStartAnimation()
        // A second try after the message queue runs covers the case where isShown is still false
        // at this point.
        post { maybeStartAnimation() }
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }

    /**
     * Follows the visibility of the view and all its ancestors, so hiding a parent also stops the
     * animation.
     */
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible) {
            maybeStartAnimation()
            post { maybeStartAnimation() }
        } else {
            stopAnimation()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Prefers 21 dp; resolveSize still honours an exact or at-most size from the parent.
        val size = dp(21)
        setMeasuredDimension(
            resolveSize(size, widthMeasureSpec),
            resolveSize(size, heightMeasureSpec)
        )
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // A centred pivot makes rotation and scale act around the middle of the view.
        pivotX = width / 2f
        pivotY = height / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val viewSize = minOf(width, height).toFloat()
        if (viewSize <= 0f) return

        // At 21 dp on a 3.0 density screen the view is 63 px, so the icon is about 46.2 px before
        // view scaling.
        val iconSize = RecordingGeneratingSpinnerGeometry.baseIconSizeFor(viewSize)
        if (iconSize <= 0f) return
        val left = (width - iconSize) / 2f
        val top = (height - iconSize) / 2f
        iconBounds.set(left, top, left + iconSize, top + iconSize)
        canvas.drawBitmap(iconBitmap, null, iconBounds, paint)
    }

    private fun maybeStartAnimation() {
        if (!isShown) return
        // Returns when a set is already running, so the repeated calls from attach, the post and
        // visibility changes are harmless.
        if (animator?.isStarted == true) return
        // With system animations turned off, the icon stays still at scale 1.
        if (!areAnimatorsEnabled()) {
            stopAnimation()
            return
        }

        // One full turn every 1450 ms, repeating. The scale reverses between 0.72 and 1.32 every
        // 1350 ms, so the two cycles drift against each other.
        val rotationAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f).apply {
            duration = RecordingGeneratingSpinnerGeometry.ROTATION_DURATION_MS
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
        val scaleXAnimator = ObjectAnimator.ofFloat(
            this,
            View.SCALE_X,
            RecordingGeneratingSpinnerGeometry.MIN_PULSE_SCALE,
            RecordingGeneratingSpinnerGeometry.MAX_PULSE_SCALE
        ).apply {
            duration = RecordingGeneratingSpinnerGeometry.SCALE_DURATION_MS
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
        }
        val scaleYAnimator = ObjectAnimator.ofFloat(
            this,
            View.SCALE_Y,
            RecordingGeneratingSpinnerGeometry.MIN_PULSE_SCALE,
            RecordingGeneratingSpinnerGeometry.MAX_PULSE_SCALE
        ).apply {
            duration = RecordingGeneratingSpinnerGeometry.SCALE_DURATION_MS
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
        }

        animator = AnimatorSet().apply {
            playTogether(rotationAnimator, scaleXAnimator, scaleYAnimator)
            start()
        }
    }

    private fun stopAnimation() {
        animator?.cancel()
        animator = null
        // Resetting the transform shows a stopped spinner at rest instead of frozen mid-turn.
        rotation = 0f
        scaleX = 1f
        scaleY = 1f
    }

    private fun areAnimatorsEnabled(): Boolean = ValueAnimator.areAnimatorsEnabled()

    /**
     * Rounds to the nearest pixel.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
