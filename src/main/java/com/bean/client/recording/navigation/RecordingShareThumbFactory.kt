/*
 * Produces a 150-pixel square share thumbnail from the app's own label and icon. The public build
 * resolves the label, falling back to a string resource, and looks up the icon. When an icon
 * exists, it returns that icon stretched over a solid background. The drawn card is reached only
 * when the icon lookup yields null: a gradient backdrop, a white rounded card, a gradient circle
 * in the icon slot, and the label, shrunk and then ellipsized to fit. Each drawing path rebinds
 * the drawable's bounds and restores them afterwards.
 */
package com.bean.client.recording.navigation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import com.bean.client.recording.R

object RecordingShareThumbFactory {
    /**
     * Each generated bitmap has this many pixels per side, and the card, icon and text coordinates
     * below are fixed for 150.
     */
    private const val SIZE_PX = 150
    /**
     * The card spans x 14 to 136 (122 px), so a centered 112 px label keeps 5 px of margin on each
     * side.
     */
    private const val MAX_NAME_WIDTH_PX = 112f
    /**
     * This is the lower limit for shrinkToFit; a name still too wide at this size is truncated by
     * fitToWidth instead.
     */
    private const val MIN_NAME_TEXT_SIZE_PX = 18f
    private val SHARE_THUMB_BACKGROUND_COLOR = Color.rgb(67, 31, 121)

    fun build(context: Context): Bitmap {
        val appContext = context.applicationContext
        val packageManager = appContext.packageManager
        // If loadLabel throws, the result becomes "", and ifBlank then swaps in the resource
        // string, so a failing, empty or whitespace-only label all produce the fallback name.
        val appName = runCatching {
            appContext.applicationInfo.loadLabel(packageManager).toString().trim()
        }.getOrDefault("").ifBlank {
            appContext.getString(R.string.recording_share_fallback_app_name)
        }
        // Any exception, such as a missing package, leaves appIcon null, which sends control to
        // the drawn card.
        val appIcon = runCatching { packageManager.getApplicationIcon(appContext.packageName) }.getOrNull()

        // Prefer a full-size icon thumbnail; only fall back to the drawn card when no icon is available.
        buildIcon(appIcon)?.let { return it }

        // Here appIcon is always null, because buildIcon returns null only for a null icon.
        return build(appName, appIcon)
    }

    private fun build(appName: String, appIcon: android.graphics.drawable.Drawable?): Bitmap {
        val bitmap = Bitmap.createBitmap(SIZE_PX, SIZE_PX, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                0f,
                0f,
                SIZE_PX.toFloat(),
                SIZE_PX.toFloat(),
                Color.rgb(9, 96, 255),
                Color.rgb(119, 64, 220),
                Shader.TileMode.CLAMP,
            )
        }
        canvas.drawRect(0f, 0f, SIZE_PX.toFloat(), SIZE_PX.toFloat(), backgroundPaint)

        val cardRect = RectF(14f, 14f, 136f, 136f)
        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }
        canvas.drawRoundRect(cardRect, 24f, 24f, cardPaint)

        drawIcon(canvas, appIcon)
        drawAppName(canvas, appName)

        return bitmap
    }

    private fun buildIcon(appIcon: android.graphics.drawable.Drawable?): Bitmap? {
        appIcon ?: return null

        val bitmap = Bitmap.createBitmap(SIZE_PX, SIZE_PX, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Filled first so transparent parts of the icon show this color rather than transparency.
        canvas.drawColor(SHARE_THUMB_BACKGROUND_COLOR)
        // The drawable may be shared, so its original bounds are restored after drawing.
        val originalBounds = Rect(appIcon.bounds)
        // Stretches the icon over the whole bitmap whatever its intrinsic size or aspect ratio.
        appIcon.setBounds(0, 0, SIZE_PX, SIZE_PX)
        appIcon.draw(canvas)
        appIcon.bounds = originalBounds

        return bitmap
    }

    private fun drawIcon(canvas: Canvas, appIcon: android.graphics.drawable.Drawable?) {
        // This is a 64 px square centered on x 75 ((43 + 107) / 2), spanning y 28 to 92 in the
        // card's upper part.
        val iconBounds = Rect(43, 28, 107, 92)
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            setShadowLayer(10f, 0f, 4f, 0x33000000)
        }
        canvas.drawRoundRect(RectF(iconBounds), 18f, 18f, shadowPaint)

        if (appIcon == null) {
            drawFallbackGem(canvas, iconBounds)
            return
        }

        val originalBounds = Rect(appIcon.bounds)
        appIcon.bounds = iconBounds
        appIcon.draw(canvas)
        appIcon.bounds = originalBounds
    }

    private fun drawFallbackGem(canvas: Canvas, bounds: Rect) {
        val centerX = bounds.exactCenterX()
        val centerY = bounds.exactCenterY()
        // For the 64 px slot the radius is 64 × 0.34 ≈ 21.8 px, so the circle stays inside the
        // shadowed square.
        val radius = bounds.width() * 0.34f
        val gemPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                bounds.left.toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                Color.rgb(33, 209, 255),
                Color.rgb(121, 64, 221),
                Shader.TileMode.CLAMP,
            )
        }
        canvas.drawCircle(centerX, centerY, radius, gemPaint)
    }

    private fun drawAppName(canvas: Canvas, appName: String) {
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(18, 18, 18)
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
            textSize = 28f
        }
        // This must run before fitToWidth, because truncation measures with the already reduced
        // text size held in the same paint.
        shrinkToFit(textPaint, appName, maxWidth = MAX_NAME_WIDTH_PX)
        canvas.drawText(
            fitToWidth(appName, textPaint, maxWidth = MAX_NAME_WIDTH_PX),
            75f,
            125f,
            textPaint,
        )
    }

    // Reduces the text size one pixel at a time until the text fits or the minimum size is reached.
    private fun shrinkToFit(textPaint: Paint, text: String, maxWidth: Float) {
        // For example, a name measuring 140 px at size 28 steps down one pixel per pass and stops
        // at the first size where it measures at most 112 px, or at 18.
        while (textPaint.textSize > MIN_NAME_TEXT_SIZE_PX && textPaint.measureText(text) > maxWidth) {
            textPaint.textSize -= 1f
        }
    }

    // Truncates the text with a trailing ellipsis so that it fits within maxWidth.
    private fun fitToWidth(appName: String, textPaint: Paint, maxWidth: Float): String {
        if (textPaint.measureText(appName) <= maxWidth) return appName
        // The longest prefix is tried first, so the first fit keeps as many characters as
        // possible.
        for (length in appName.length downTo 1) {
            val candidate = "${appName.take(length)}..."
            if (textPaint.measureText(candidate) <= maxWidth) return candidate
        }
        // This is reached only when even one character plus the ellipsis is wider than maxWidth.
        return "..."
    }
}
