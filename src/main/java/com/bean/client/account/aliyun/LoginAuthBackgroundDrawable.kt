/*
 * Draws the login background bitmap at the full width of the bounds, keeping its aspect ratio and
 * anchored to the top edge. Any height left below the image is filled with white, and all drawing
 * is clipped to the bounds.
 */
package com.bean.client.account.aliyun

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.bean.client.account.R

internal class LoginAuthBackgroundDrawable(resources: Resources) : Drawable() {
    private val bitmap = BitmapFactory.decodeResource(resources, R.drawable.login_background)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        // Width is clamped to at least 1, so the image height is still computed from a positive
        // width when the bounds are empty.
        val drawableWidth = bounds.width().coerceAtLeast(1)
        // Example: a 1080x2400 bitmap in bounds 540 wide gives 540*2400/1080 = 1200 pixels of
        // image height; any part taller than the bounds is cut off by the clip.
        val imageHeight = (drawableWidth.toFloat() * bitmap.height / bitmap.width).toInt()
        // Saving and then restoring to this count keeps the clip from affecting later drawing on
        // the same canvas.
        val saveCount = canvas.save()
        canvas.clipRect(bounds)
        canvas.drawBitmap(
            bitmap,
            null,
            Rect(bounds.left, bounds.top, bounds.right, bounds.top + imageHeight),
            paint,
        )
        if (imageHeight < bounds.height()) {
            // The white fill reuses the bitmap's paint, so alpha and color filter set on this
            // drawable also apply to the filled area.
            paint.style = Paint.Style.FILL
            paint.color = Color.argb(paint.alpha, 255, 255, 255)
            canvas.drawRect(
                bounds.left.toFloat(),
                bounds.top + imageHeight.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                paint,
            )
        }
        canvas.restoreToCount(saveCount)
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
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
