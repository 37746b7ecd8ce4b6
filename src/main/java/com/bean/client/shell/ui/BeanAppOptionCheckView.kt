/*
 * Draws a round check indicator: a filled accent circle with a white check mark when checked, or a
 * thin dark translucent outline when not. Setting checked redraws the view only when the value
 * changes. Drawing happens in the largest square that fits the view, centered on both axes.
 */
package com.bean.client.shell.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View

private class BeanAppOptionCheckView(
    context: Context,
    private val accentColor: Int,
) : View(context) {
    /**
     * Paints and the path are fields so onDraw allocates nothing, and each branch sets style and
     * color before drawing.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val checkPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val checkPath = Path()

    var checked: Boolean = false
        set(value) {
            // An unchanged value returns early, so no redundant redraw is scheduled.
            if (field == value) {
                return
            }
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A 48x40 px view gives canvasSize 40, left 4 and top 0, so the circle is centered at (24,
        // 20).
        val canvasSize = minOf(width, height).toFloat()
        if (canvasSize <= 0f) {
            return
        }

        val density = resources.displayMetrics.density
        val left = (width - canvasSize) / 2f
        val top = (height - canvasSize) / 2f
        val cx = left + canvasSize / 2f
        val cy = top + canvasSize / 2f
        // Half a dp is taken off so the 1 dp border, which straddles the circle edge, stays inside
        // the square; at density 2 and canvasSize 40, radius is 20 - 1 = 19.
        val radius = canvasSize / 2f - 1f * density / 2f

        if (checked) {
            fillPaint.style = Paint.Style.FILL
            fillPaint.color = accentColor
            canvas.drawCircle(cx, cy, radius, fillPaint)

            // The check mark uses a fixed 9 dp box centered on the circle, whatever the view size;
            // each point is a fraction of that box.
            val size = 9f * density
            val halfSize = size / 2f
            val originX = cx - halfSize
            val originY = cy - halfSize
            checkPath.reset()
            checkPath.moveTo(originX + size * 0.12f, originY + size * 0.52f)
            checkPath.lineTo(originX + size * 0.35f, originY + size * 0.76f)
            checkPath.lineTo(originX + size * 0.89f, originY + size * 0.16f)

            checkPaint.style = Paint.Style.STROKE
            checkPaint.color = Color.WHITE
            checkPaint.strokeWidth = 1.5f * density
            checkPaint.strokeCap = Paint.Cap.ROUND
            checkPaint.strokeJoin = Paint.Join.ROUND
            canvas.drawPath(checkPath, checkPaint)
        } else {
            borderPaint.style = Paint.Style.STROKE
            // Black with alpha 0x1F out of 0xFF gives a faint outline.
            borderPaint.color = 0x1F000000
            borderPaint.strokeWidth = 1f * density
            canvas.drawCircle(cx, cy, radius, borderPaint)
        }
    }
}
