/*
 * Draws the brand icon and ellipsized label as a standalone view, using the same offsets, sizes
 * and text style as the header in BeanAppBrandedDialogDrawable. It has no surface and no alpha
 * scaling, and it is hidden from accessibility services.
 */
package com.bean.client.shell.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.view.View

internal class BeanAppDialogBrandHeaderView(
    context: Context,
    private val brand: BeanAppDialogBrand,
) : View(context) {
    private val density = context.resources.displayMetrics.density
    private val scaledDensity = context.resources.displayMetrics.scaledDensity
    private val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x99000000.toInt()
        textSize = 14f * scaledDensity
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
    private val iconRect = RectF()

    /**
     * setWillNotDraw(false) is needed because a plain View with no background skips onDraw.
     */
    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Offsets are taken from the view's own origin, so padding does not move the content.
        val contentLeft = dp(20)
        val contentTop = dp(13)
        val iconSize = dp(14)
        val iconHeight = dp(15)
        brand.icon?.let { icon ->
            iconRect.set(contentLeft.toFloat(), contentTop.toFloat(), (contentLeft + iconSize).toFloat(), (contentTop + iconHeight).toFloat())
            val save = canvas.save()
            canvas.clipPath(Path().apply { addRoundRect(iconRect, dp(4).toFloat(), dp(4).toFloat(), Path.Direction.CW) })
            icon.bounds = Rect(iconRect.left.toInt(), iconRect.top.toInt(), iconRect.right.toInt(), iconRect.bottom.toInt())
            // Unlike the drawable version, the icon alpha is not set here, so the icon draws with
            // whatever alpha it already holds.
            icon.draw(canvas)
            canvas.restoreToCount(save)
        }
        // Resets the alpha to the 0x99 base (153) on each draw.
        labelPaint.alpha = Color.alpha(0x99000000.toInt())
        val label = TextUtils.ellipsize(brand.label, labelPaint, dp(72).toFloat(), TextUtils.TruncateAt.END)
        val textX = contentLeft + iconSize + dp(6)
        val metrics = labelPaint.fontMetrics
        val textY = contentTop + (iconHeight - metrics.ascent - metrics.descent) / 2f
        canvas.drawText(label, 0, label.length, textX.toFloat(), textY, labelPaint)
    }

    private fun dp(value: Int): Float = value * density
}
