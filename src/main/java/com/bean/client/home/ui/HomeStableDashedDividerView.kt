/*
 * Plain view that draws one horizontal dashed line across its full width, 1dp thick with 5dp
 * dashes and 7dp gaps. The view's height only sets where the line sits.
 */
package com.bean.client.home.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.view.View

/**
 * 自绘的水平虚线分割线。
 */
internal class HomeStableDashedDividerView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#D9D4F3")
        strokeWidth = resources.displayMetrics.density
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(dp(5f), dp(7f)), 0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The line is centred vertically, so a height of 3px puts it at y = 1.5.
        val y = height / 2f
        canvas.drawLine(0f, y, width.toFloat(), y, paint)
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}
