/*
 * Draws a white bottom-navigation box with a central notch and a soft shadow by scaling a fixed
 * 375x82 design outline to the view. onDraw shrinks the drawing area to leave room for the shadow,
 * then buildPath rebuilds the shared Path for that area on every draw.
 */
package com.bean.client.ui.main

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * 还原 Figma 主页底部导航盒子。
 *
 * 按 375x82 的设计稿坐标绘制带中部凹口的白色底盒及其阴影，
 * 该 View 只负责绘制样式底盒。
 */
class FigmaBottomNavBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val path = Path()

    init {
        // A software layer keeps the paint's shadow layer drawn for the path shape, which hardware
        // rendering may skip on older platforms.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Each side is inset by the shadow size; at density 2 the outset is 16.6 px, so a 400 px
        // wide view draws a 366.8 px wide box.
        val outset = SHADOW_OUTSET_DP * resources.displayMetrics.density
        val drawWidth = width.toFloat() - outset * 2f
        val drawHeight = height.toFloat() - outset * 2f
        // A view no larger than twice the outset in either direction draws nothing.
        if (drawWidth <= 0f || drawHeight <= 0f) return

        fillPaint.setShadowLayer(
            SHADOW_BLUR_DP * resources.displayMetrics.density,
            0f,
            0f,
            FIGMA_SHADOW_COLOR,
        )
        buildPath(outset, outset, drawWidth, drawHeight)
        canvas.drawPath(path, fillPaint)
    }

    private fun buildPath(left: Float, top: Float, width: Float, height: Float) {
        // The axes scale independently, so the outline stretches to any aspect ratio; for a 366.8
        // px width, sx is about 0.978.
        val sx = width / FIGMA_WIDTH
        val sy = height / FIGMA_HEIGHT
        fun x(value: Float): Float = left + value * sx
        fun y(value: Float): Float = top + value * sy

        path.reset()
        path.moveTo(x(363f), y(0f))
        path.cubicTo(x(369.627f), y(0f), x(375f), y(5.373f), x(375f), y(12f))
        path.lineTo(x(375f), y(82f))
        path.lineTo(x(0f), y(82f))
        path.lineTo(x(0f), y(12f))
        path.cubicTo(x(0f), y(5.373f), x(5.373f), y(0f), x(12f), y(0f))
        // The top edge runs to the notch, which curves down to its deepest point at (188, 46) in
        // design units and rises back to x 259.56.
        path.lineTo(x(116.44f), y(0f))
        path.cubicTo(x(131.021f), y(0f), x(142.294f), y(12.933f), x(150.225f), y(25.169f))
        path.cubicTo(x(158.289f), y(37.61f), x(172.289f), y(46f), x(188f), y(46f))
        path.cubicTo(x(203.711f), y(46f), x(217.711f), y(37.61f), x(225.775f), y(25.169f))
        path.cubicTo(x(233.706f), y(12.933f), x(244.979f), y(0f), x(259.56f), y(0f))
        path.lineTo(x(363f), y(0f))
        path.close()
    }

    private companion object {
        private const val FIGMA_WIDTH = 375f
        private const val FIGMA_HEIGHT = 82f
        private const val SHADOW_BLUR_DP = 8.3f
        private const val SHADOW_OUTSET_DP = 8.3f
        private val FIGMA_SHADOW_COLOR = Color.argb(0x29, 0x66, 0x66, 0x66)
    }
}
