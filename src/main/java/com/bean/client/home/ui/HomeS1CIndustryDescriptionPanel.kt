/*
 * Frame layout that paints its own panel: a shape with three rounded corners, a flat fill and a
 * diagonal gradient outline. Calling setWillNotDraw(false) in init is what makes onDraw run for
 * this ViewGroup. The path, bounds and paints are reused on every draw, but the shader is rebuilt
 * each time from the current width and height.
 */
package com.bean.client.home.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.widget.FrameLayout

/**
 * S1-C：行业卡区域描述文案的面板。
 */
internal class HomeS1CIndustryDescriptionPanel(context: Context) : FrameLayout(context) {

    private val panelPath = Path()
    private val panelBounds = RectF()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#F7F9FF")
        style = Paint.Style.FILL
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The stroke is half a dp but at least one pixel. At density 1.5 it would be 0.75, so it
        // is raised to 1.
        strokeWidth = (resources.displayMetrics.density * 0.5f).coerceAtLeast(1f)
    }

    init {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        // 描边向内收半个线宽，避免被裁切
        val strokeInset = borderPaint.strokeWidth / 2f
        panelBounds.set(
            strokeInset,
            strokeInset,
            width.toFloat() - strokeInset,
            height.toFloat() - strokeInset,
        )
        // The radius is 12dp. addRoundRect reads the radii array as x/y pairs starting at top-left
        // and going clockwise, so the zero pair is the second corner.
        val r = dp(12f)
        panelPath.reset()
        // 右上角保持直角，其余三角为圆角
        panelPath.addRoundRect(
            panelBounds,
            floatArrayOf(r, r, 0f, 0f, r, r, r, r),
            Path.Direction.CW,
        )
        canvas.drawPath(panelPath, fillPaint)
        borderPaint.shader = LinearGradient(
            dp(38f),
            0f,
            width + dp(18f),
            height * 0.812f,
            intArrayOf(
                Color.parseColor("#6251FD"),
                Color.parseColor("#EFEFFD"),
                Color.parseColor("#6251FD"),
                Color.WHITE,
            ),
            floatArrayOf(0f, 0.557692f, 0.826923f, 1f),
            Shader.TileMode.CLAMP,
        )
        canvas.drawPath(panelPath, borderPaint)
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}
