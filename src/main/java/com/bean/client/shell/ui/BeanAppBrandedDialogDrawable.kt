/*
 * Paints a dialog background: a filled surface that is either a plain rounded rectangle or, with
 * the header notch on, a shape whose top edge curves down after a raised header area, with an
 * optional brand icon and label on top. Each draw call rebuilds the path from the current bounds,
 * fills it, then draws the header. setAlpha and setColorFilter only update the shared paints or
 * alpha and request a redraw.
 */
package com.bean.client.shell.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils

internal class BeanAppBrandedDialogDrawable(
    context: Context,
    private val cornerRadiusPx: Float,
    private val brand: BeanAppDialogBrand,
    private val useBrandHeaderNotch: Boolean,
    private val showBrandHeader: Boolean,
    private val surfaceColor: Int = Color.WHITE,
) : Drawable() {
    private val density = context.resources.displayMetrics.density
    private val scaledDensity = context.resources.displayMetrics.scaledDensity
    private val surfacePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = surfaceColor
        style = Paint.Style.FILL
    }
    private val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x99000000.toInt()
        // Label size follows the user's font scale through scaledDensity, while all positions use
        // plain density.
        textSize = 14f * scaledDensity
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
    private val surfacePath = Path()
    private val iconRect = RectF()
    private var alphaValue = 255

    override fun draw(canvas: Canvas) {
        rebuildPath()
        // Scales the surface colour's own alpha by the drawable alpha; an opaque surface at
        // setAlpha(128) paints at 255 * 128 / 255 = 128.
        surfacePaint.alpha = (Color.alpha(surfaceColor) * alphaValue / 255f).toInt()
        canvas.drawPath(surfacePath, surfacePaint)
        // Without the header only the surface is filled, still notched if the notch flag is on.
        if (!showBrandHeader) return
        val contentLeft = bounds.left + dp(20)
        val contentTop = bounds.top + dp(13)
        val iconSize = dp(14)
        val iconHeight = dp(15)
        brand.icon?.let { icon ->
            iconRect.set(contentLeft, contentTop, contentLeft + iconSize, contentTop + iconHeight)
            val save = canvas.save()
            // Clips the icon to a 4 dp rounded rectangle whatever its own shape; restoreToCount
            // drops the clip before the label is drawn.
            canvas.clipPath(Path().apply { addRoundRect(iconRect, dp(4), dp(4), Path.Direction.CW) })
            icon.bounds = Rect(iconRect.left.toInt(), iconRect.top.toInt(), iconRect.right.toInt(), iconRect.bottom.toInt())
            icon.alpha = alphaValue
            icon.draw(canvas)
            canvas.restoreToCount(save)
        }
        // Keeps the label's 0x99 base alpha (153) scaled by the drawable alpha, so setAlpha(128)
        // gives 153 * 128 / 255 = 76.8, truncated to 76.
        labelPaint.alpha = (Color.alpha(0x99000000.toInt()) * alphaValue / 255f).toInt()
        // Labels wider than 72 dp are cut and end with an ellipsis.
        val label = TextUtils.ellipsize(brand.label, labelPaint, dp(72).toFloat(), TextUtils.TruncateAt.END)
        val textX = contentLeft + iconSize + dp(6)
        val metrics = labelPaint.fontMetrics
        // Centres the text in the 15 dp icon row; ascent is negative, so the baseline lands at top
        // + (height + |ascent| - descent) / 2.
        val textY = contentTop + (iconHeight - metrics.ascent - metrics.descent) / 2f
        canvas.drawText(label, 0, label.length, textX, textY, labelPaint)
    }

    override fun setAlpha(alpha: Int) {
        // Clamping keeps every alpha product in draw within 0..255.
        alphaValue = alpha.coerceIn(0, 255)
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        surfacePaint.colorFilter = colorFilter
        labelPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Android")
    override fun getOpacity(): Int = if (Color.alpha(surfaceColor) == 255 && alphaValue == 255) {
        PixelFormat.OPAQUE
    } else {
        PixelFormat.TRANSLUCENT
    }

    override fun getOutline(outline: Outline) {
        // The outline is always the plain rounded rectangle, even when the notch is drawn, so
        // shadows cast from it do not follow the notch.
        outline.setRoundRect(bounds, cornerRadiusPx)
        outline.alpha = 1f
    }

    private fun rebuildPath() {
        val left = bounds.left.toFloat()
        val top = bounds.top.toFloat()
        val right = bounds.right.toFloat()
        val bottom = bounds.bottom.toFloat()
        // Empty or inverted bounds return before reset, so the last built path is kept.
        if (right <= left || bottom <= top) return
        // Caps the radius at half the width and half the height: 24 px corners on a 30 px tall
        // surface become 15 px, so opposite arcs never overlap.
        val radius = cornerRadiusPx.coerceAtMost((right - left) / 2f).coerceAtMost((bottom - top) / 2f)
        surfacePath.reset()
        if (!useBrandHeaderNotch) {
            surfacePath.addRoundRect(RectF(left, top, right, bottom), radius, radius, Path.Direction.CW)
            return
        }

        // The top edge steps down to notchY with a curve after the brand header area.
        val notchY = top + dp(26)
        // The notch points sit 60, 87.5 and 115 dp from the left, each capped at right - radius so
        // a narrow surface keeps room for its top-right arc.
        val notchX = (left + dp(60)).coerceAtMost(right - radius)
        val notchRight = (left + dp(115)).coerceAtMost(right - radius)
        val control1 = (left + dp(87.5f)).coerceAtMost(right - radius)

        surfacePath.moveTo(left + radius, top)
        surfacePath.lineTo(notchX, top)
        // Both control points sit at x = 87.5 dp, one on the top edge and one on notchY, giving an
        // S-shaped step from notchX down to notchRight.
        surfacePath.cubicTo(control1, top, control1, notchY, notchRight, notchY)
        surfacePath.lineTo(right - radius, notchY)
        // The top-right corner arc starts at notchY rather than top, so the whole right side of
        // the shape is 26 dp shorter.
        surfacePath.arcTo(RectF(right - radius * 2f, notchY, right, notchY + radius * 2f), -90f, 90f, false)
        surfacePath.lineTo(right, bottom - radius)
        surfacePath.arcTo(RectF(right - radius * 2f, bottom - radius * 2f, right, bottom), 0f, 90f, false)
        surfacePath.lineTo(left + radius, bottom)
        surfacePath.arcTo(RectF(left, bottom - radius * 2f, left + radius * 2f, bottom), 90f, 90f, false)
        surfacePath.lineTo(left, top + radius)
        // Only the top-left corner stays on the full top edge, under the brand header.
        surfacePath.arcTo(RectF(left, top, left + radius * 2f, top + radius * 2f), 180f, 90f, false)
        surfacePath.close()
    }

    /**
     * Converts dp to pixels without rounding; 20 dp at density 2.75 gives 55 px.
     */
    private fun dp(value: Int): Float = value * density

    private fun dp(value: Float): Float = value * density
}
