/*
 * Fills the view with an opaque base color and sweeps a 36 px translucent white band across it
 * from left to right every two seconds. The animator runs only while the view is attached. Each
 * update invalidates the view, and onDraw reads the animator's current value to place the band.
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

class ShimmerBadgeBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val basePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF0960FF.toInt()
    }
    private val shimmerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2000L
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

        canvas.drawRect(0f, 0f, w, h, basePaint)

        // The animated value is run through another accelerate-decelerate curve before it sets the
        // band's position.
        val progress = AccelerateDecelerateInterpolator().getInterpolation(animator.animatedValue as Float)
        val shineWidth = 36f
        // The band travels from −14 to w + 14. With w = 100 and progress 0.5, start is 114 × 0.5 −
        // 14 = 43, so the band covers 43–79. At progress 1 it sits wholly past the right edge.
        val start = (w + 28f) * progress - 14f

        // A new gradient is built every frame, matching the band's span, with the white peak at 52
        // % of its width.
        shimmerPaint.shader = LinearGradient(
            start,
            0f,
            start + shineWidth,
            0f,
            intArrayOf(
                Color.TRANSPARENT,
                0x52FFFFFF,
                Color.TRANSPARENT,
            ),
            floatArrayOf(0f, 0.52f, 1f),
            Shader.TileMode.CLAMP,
        )
        canvas.drawRect(start, 0f, start + shineWidth, h, shimmerPaint)
    }
}
