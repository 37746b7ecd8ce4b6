package com.bean.client.shell.ui

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * The soft shadow around an opaque popup surface: the surface's rounded rectangle, inset by
 * [insetPx] on every side and blurred by [shadowBlurPx]. The host draws in software, which the blur
 * needs.
 */
internal class BeanAppOpaqueMenuShadowDrawable(
    private val cornerRadiusPx: Float,
    private val insetPx: Int,
    shadowBlurPx: Int,
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = BeanAppDialogChromeStyle.OPAQUE_MENU_SHADOW_COLOR
        if (shadowBlurPx > 0) maskFilter = BlurMaskFilter(shadowBlurPx.toFloat(), BlurMaskFilter.Blur.NORMAL)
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

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
