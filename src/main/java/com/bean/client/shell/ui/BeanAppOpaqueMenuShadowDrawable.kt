package com.bean.client.shell.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Soft shadow of an opaque menu surface: a rounded rect inset by [insetPx] on every side, drawn
 * with a blurred shadow layer (the host sets a software layer so the shadow renders).
 */
internal class BeanAppOpaqueMenuShadowDrawable(
    private val cornerRadiusPx: Float,
    private val insetPx: Int,
    shadowBlurPx: Int,
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
        setShadowLayer(shadowBlurPx.toFloat(), 0f, 0f, BeanAppDialogChromeStyle.OPAQUE_MENU_SHADOW_COLOR)
    }
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        rect.inset(insetPx.toFloat(), insetPx.toFloat())
        canvas.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
