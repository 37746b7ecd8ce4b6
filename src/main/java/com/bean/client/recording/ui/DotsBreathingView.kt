/*
 * Draws two white dots side by side that pulse in size and opacity while the view is attached to a
 * window. An endless 1.3-second animator runs from attach to detach, and each frame invalidates
 * the view so onDraw reads the current fraction. Measuring asks for two dots plus one gap, and
 * drawing centres that pair in whatever size the parent grants.
 */
package com.bean.client.recording.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin
import kotlin.ranges.coerceIn

class DotsBreathingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    /**
     * The per-frame invalidate drives every redraw; the 0 to 1 fraction loops until detach cancels
     * it.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1300
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { invalidate() }
    }

    /**
     * Scaled by display density: at density 2 the dot is 7.2 px and the gap 6 px.
     */
    private val dotDiameterPx = resources.displayMetrics.density * 3.6f
    private val spacingPx = resources.displayMetrics.density * 3.0f

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Truncated to Int, so at density 2 this is 7.2*2+6 = 20.4, giving 20 px wide and 7 px
        // tall.
        val desiredWidth = (dotDiameterPx * 2f + spacingPx).toInt()
        val desiredHeight = dotDiameterPx.toInt()
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        val progress = animator.animatedValue as Float
        val totalWidth = dotDiameterPx * 2f + spacingPx
        // Negative when the view is narrower than the pair, which then spills equally past both
        // edges.
        val startX = (width - totalWidth) / 2f
        val centerY = height / 2f

        // Each dot pulses on a sine wave, offset in phase so the two dots breathe alternately.
        repeat(2) { index ->
            val phase = ((progress + index * 0.21f) % 1f)
            val wave = (sin(phase * Math.PI * 2).toFloat() + 1f) / 2f
            // Wave lies in 0..1, so alpha spans 0.38..1.0; at wave 0.5 alpha is 0.69, paint alpha
            // 175.
            val alpha = (0.38f + wave * 0.62f).coerceIn(0f, 1f)
            dotPaint.alpha = (alpha * 255).toInt()
            val cx = startX + index * (dotDiameterPx + spacingPx) + dotDiameterPx / 2f
            // Radius swings from 0.58 to 1.1 times half the diameter.
            val radius = (dotDiameterPx / 2f) * (0.58f + wave * 0.52f)
            canvas.drawCircle(cx, centerY, radius, dotPaint)
        }
    }
}
