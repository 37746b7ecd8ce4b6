/*
 * Draws a rounded card behind this LinearLayout's children. Each size change computes inset bounds
 * and a gradient shader. onDraw then paints the shadow, the gradient fill and the white stroke, in
 * that order, from those cached values. Because children are drawn after onDraw, the card always
 * sits beneath them. setWillNotDraw(false) is needed, or the ViewGroup would skip onDraw entirely.
 */
package com.bean.client.files.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.graphics.toColorInt
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Command-panel card:
 * vertical #EAE9F4 shadow, radius 26dp, 1dp white stroke, and a white-to-F1F1F7 gradient fill.
 */
class FilesExploreFilterHeaderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * density must stay declared above every property that calls dp(), because Kotlin initializes
     * properties in declaration order and dp() would otherwise read 0.
     */
    private val density = resources.displayMetrics.density
    private val cardBounds = RectF()
    private val cornerRadiusPx = 26f.dp()

    /**
     * The shadow layer offsets a blurred copy of the rect downward, and the fill drawn over it
     * hides everything except the part below and around the card.
     */
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = SHADOW_COLOR.toColorInt()
        setShadowLayer(SHADOW_BLUR_RADIUS_DP.dp(), 0f, SHADOW_OFFSET_Y_DP.dp(), SHADOW_COLOR.toColorInt())
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = STROKE_WIDTH_DP.dp()
    }

    init {
        setWillNotDraw(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateCardGeometry(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bounds are empty until the first size change and after a zero-size one, so nothing is
        // drawn then.
        if (cardBounds.isEmpty) return
        canvas.drawRoundRect(cardBounds, cornerRadiusPx, cornerRadiusPx, shadowPaint)
        canvas.drawRoundRect(cardBounds, cornerRadiusPx, cornerRadiusPx, fillPaint)
        canvas.drawRoundRect(cardBounds, cornerRadiusPx, cornerRadiusPx, strokePaint)
    }

    private fun updateCardGeometry(w: Int, h: Int) {
        if (w <= 0 || h <= 0) {
            cardBounds.setEmpty()
            fillPaint.shader = null
            return
        }

        // The stroke is centred on the path, so an inset of half its width keeps it inside the
        // view; a 1 dp stroke at density 3 is 3 px wide, giving a 1.5 px inset.
        val inset = strokePaint.strokeWidth / 2f
        cardBounds.set(inset, inset, w - inset, h - inset)

        val radians = Math.toRadians(FIGMA_GRADIENT_ANGLE_DEGREES)
        // Angle measured clockwise from "up"; invert Y for Android's downward-positive axis.
        val dx = sin(radians).toFloat()
        val dy = -cos(radians).toFloat()
        // The gradient runs through the centre along the angle's direction, covering the rect's
        // full extent in that direction; for a 300 by 100 rect and an angle of 0, dx 0 and dy -1
        // give a half length of 50, running from the bottom edge to the top edge.
        val projectionHalfLength = (abs(cardBounds.width() * dx) + abs(cardBounds.height() * dy)) / 2f
        val centerX = cardBounds.centerX()
        val centerY = cardBounds.centerY()
        val offsetX = dx * projectionHalfLength
        val offsetY = dy * projectionHalfLength

        // With CLAMP, the area before the start position stays white and the area after the end
        // position stays the end colour.
        fillPaint.shader = LinearGradient(
            centerX - offsetX,
            centerY - offsetY,
            centerX + offsetX,
            centerY + offsetY,
            intArrayOf(Color.WHITE, GRADIENT_END_COLOR.toColorInt()),
            floatArrayOf(GRADIENT_START_POSITION, GRADIENT_END_POSITION),
            Shader.TileMode.CLAMP,
        )
    }

    /**
     * Converts a dp value to pixels using the display density read at construction.
     */
    private fun Float.dp(): Float = this * density

    private companion object {
        const val CORNER_RADIUS_DP = 26f
        const val STROKE_WIDTH_DP = 1f
        const val SHADOW_OFFSET_Y_DP = 4f
        const val SHADOW_BLUR_RADIUS_DP = 9.4f
        const val SHADOW_COLOR = "#EAE9F4"
        const val FIGMA_GRADIENT_ANGLE_DEGREES = 2.891443686437313
        const val GRADIENT_START_POSITION = 0.084083f
        const val GRADIENT_END_POSITION = 0.927320f
        const val GRADIENT_END_COLOR = "#F1F1F7"
    }
}
