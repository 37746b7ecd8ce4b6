/*
 * Draws a ticket-shaped card behind its children: a white fill with a soft shadow, then a thin
 * gradient stroke over the same outline. Each onDraw rebuilds the shared path from the current
 * size through buildTicketPath, then fills and strokes it, so fill and border always match. The
 * outline has rounded corners and a curved step that lowers the top edge toward the right. It also
 * has a semicircular notch cut into each side at a fixed height, which is clamped to fit shorter
 * views.
 */
package com.bean.client.home.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.widget.FrameLayout

/**
 * Holds one reusable path and two paints that onDraw shares; the shape is drawn in onDraw rather
 * than set as a background.
 */
private class HomeStableOverviewTicketLayout(context: Context) : FrameLayout(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        // The shadow sits on the fill paint, so it follows the ticket outline: 9.4dp of blur,
        // shifted 4dp down.
        setShadowLayer(9.4f.dp, 0f, 4f.dp, Color.parseColor("#EAE9F4"))
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#8679FF")
        style = Paint.Style.STROKE
        strokeWidth = 1f.dp
        // 89 of 255 is roughly 35% opacity, and it scales the gradient colours set later in
        // onDraw.
        alpha = 89
    }
    /**
     * Reset and refilled on every draw by buildTicketPath, so it always matches the latest size.
     */
    private val path = Path()

    init {
        // A FrameLayout skips onDraw by default, so without this line the ticket would never be
        // painted.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()
        buildTicketPath(width, height)
        // The gradient runs vertically from the top to 127.275dp; with CLAMP, the border below
        // that point keeps the end colour.
        borderPaint.shader = LinearGradient(
            0f,
            0f,
            0f,
            127.275f.dp,
            intArrayOf(Color.parseColor("#8679FF"), Color.parseColor("#EFEFFD")),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
        // The fill goes first so the border stroke lies on top of its edge.
        canvas.drawPath(path, paint)
        canvas.drawPath(path, borderPaint)
    }

    private fun buildTicketPath(width: Float, height: Float) {
        path.reset()
        // With a zero or negative size the path stays empty, and both drawPath calls draw nothing.
        if (width <= 0f || height <= 0f) return

        val horizontalInset = 26f.dp
        val topInset = 0f
        val bottomInset = height
        val cornerRadius = 10f.dp
        // Keeps the notch clear of the top and bottom corners. At density 1 with a 300dp height,
        // the range is 36..264, so 317.5 becomes 264 and the notch ends at 274, exactly where the
        // bottom corner starts.
        val tearCenterY = 317.5f.dp.coerceIn(
            horizontalInset + cornerRadius,
            bottomInset - horizontalInset - cornerRadius
        )
        val notchTop = topInset + 19f.dp
        // Anchored to the right edge. At density 1 with a 360dp width, the curve runs from x=240
        // to x=298, and the coercions keep start after the left corner and end at least 1px past
        // start.
        val notchStart = (width - 120f.dp).coerceAtLeast(horizontalInset)
        val notchEnd = (width - 62f.dp).coerceAtLeast(notchStart + 1f)
        // Bezier control offset approximating a quarter circle
        val k = cornerRadius * 0.5522848f

        // The outline is traced clockwise, starting on the top edge just right of the top-left
        // corner.
        path.moveTo(horizontalInset, topInset)
        path.lineTo(notchStart, topInset)
        // An S-curve that steps the top edge down by 19dp between notchStart and notchEnd.
        path.cubicTo(
            notchStart + 42f.dp,
            topInset,
            notchEnd - 38f.dp,
            notchTop,
            notchEnd,
            notchTop
        )
        path.cubicTo(
            notchEnd + 30f.dp,
            notchTop,
            width - horizontalInset - 34f.dp,
            notchTop,
            width - horizontalInset,
            notchTop
        )
        // Rounds the top-right corner with radius horizontalInset below the lowered top edge.
        path.quadTo(
            width,
            notchTop,
            width,
            horizontalInset + notchTop
        )
        path.lineTo(width, tearCenterY - cornerRadius)
        // Two quarter-circle curves dig inward to width - cornerRadius and come back out, forming
        // the right notch of radius cornerRadius.
        path.cubicTo(
            width - k,
            tearCenterY - cornerRadius,
            width - cornerRadius,
            tearCenterY - k,
            width - cornerRadius,
            tearCenterY
        )
        path.cubicTo(
            width - cornerRadius,
            tearCenterY + k,
            width - k,
            tearCenterY + cornerRadius,
            width,
            tearCenterY + cornerRadius
        )
        path.lineTo(width, bottomInset - horizontalInset)
        // Bottom-right corner, with the same 26dp rounding as the other outer corners.
        path.quadTo(
            width,
            bottomInset,
            width - horizontalInset,
            bottomInset
        )
        path.lineTo(horizontalInset, bottomInset)
        path.quadTo(
            0f,
            bottomInset,
            0f,
            bottomInset - horizontalInset
        )
        path.lineTo(0f, tearCenterY + cornerRadius)
        // Mirrors the right notch on the left edge, traced upward.
        path.cubicTo(
            k,
            tearCenterY + cornerRadius,
            cornerRadius,
            tearCenterY + k,
            cornerRadius,
            tearCenterY
        )
        path.cubicTo(
            cornerRadius,
            tearCenterY - k,
            k,
            tearCenterY - cornerRadius,
            0f,
            tearCenterY - cornerRadius
        )
        path.lineTo(0f, topInset + horizontalInset)
        // Top-left corner; close joins the path back to the starting point.
        path.quadTo(0f, topInset, horizontalInset, topInset)
        path.close()
    }

    /**
     * Converts using this view's display density, so it is only valid once the view has resources.
     */
    private val Float.dp: Float
        get() = this * resources.displayMetrics.density
}
