package com.bean.client.shell.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The full-screen layer shown while a voice search is held: a backdrop that darkens towards the
 * bottom, under the hint, the live transcript and the waveform it holds.
 */
class LiquidVoiceSearchOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val backdropPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setWillNotDraw(false)
        isClickable = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        backdropPaint.shader = LinearGradient(
            0f, 0f, 0f, h.toFloat(),
            Color.argb(40, 0, 0, 0),
            Color.argb(200, 0, 0, 0),
            Shader.TileMode.CLAMP,
        )
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backdropPaint)
        super.onDraw(canvas)
    }

    /** Centres the waveform it holds on [y], in this view's coordinates (the search panel's middle). */
    fun setWaveCenterY(y: Float) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is LiquidVoiceSearchWaveView) {
                child.translationY = y - (child.top + child.height / 2f)
            }
        }
    }
}
