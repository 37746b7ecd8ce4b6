/*
 * Paints a faint translucent tint over the whole view and sweeps a 48 px band of a stronger tint
 * across it from left to right every 2.4 seconds. The animator starts on attach and is cancelled
 * on detach, and each update triggers a redraw. onDraw builds a fresh gradient at the band's
 * current position and clips the band to the view's bounds.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.max
import kotlin.math.min

class ShimmerLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val basePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shimmerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2400L
        repeatCount = ValueAnimator.INFINITE
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops update callbacks from invalidating a detached view.
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        if (w <= 0f || h <= 0f) return

        basePaint.color = Color.argb(0x16, 0x09, 0x60, 0xFF)
        canvas.drawRect(0f, 0f, w, h, basePaint)

        // The animated value is run through another accelerate-decelerate curve before it
        // positions the band.
        val progress = AccelerateDecelerateInterpolator().getInterpolation(animator.animatedValue as Float)
        val shineWidth = 48f
        // Since w > 0, this equals (w + 72) × progress − 36. With w = 200, start runs from −36 to
        // 236; at progress 0.5 it is 272 × 0.5 − 36 = 100, so the band covers 100–148.
        val start = (max(w + shineWidth * 1.5f, shineWidth * 1.5f)) * progress - 36f

        // The gradient spans the unclipped band, so its fade stays aligned even when the rectangle
        // below is trimmed at the edges.
        shimmerPaint.shader = LinearGradient(
            start,
            0f,
            start + shineWidth,
            0f,
            intArrayOf(
                Color.TRANSPARENT,
                Color.argb(0x6B, 0x09, 0x60, 0xFF),
                Color.TRANSPARENT,
            ),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP,
        )
        // Clamping to 0 and w keeps the drawn band inside the view as it enters and leaves.
        canvas.drawRect(max(0f, start), 0f, min(w, start + shineWidth), h, shimmerPaint)
    }
}
