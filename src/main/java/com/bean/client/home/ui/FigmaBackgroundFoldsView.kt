/*
 * Custom View that paints a vertical two-colour gradient across its bounds, then two rotated bands
 * of low-alpha white over it. onDraw fills the background, then calls drawFigmaFold twice with
 * fixed dp geometry. drawFigmaFold builds a gradient aligned to the band's own rectangle, moves
 * and rotates the canvas to the band centre, fills and outlines the rectangle, and then restores
 * the canvas. Both paints are fields reused on every draw, so drawFigmaFold sets the shader, style
 * and colour again on each call.
 */
package com.bean.client.home.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

private class FigmaBackgroundFoldsView(context: Context) : View(context) {

    private val heroPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val foldPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The shader is rebuilt on each draw, so it always spans the current height without
        // tracking size changes.
        heroPaint.shader = LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            Color.parseColor("#EAF0F5"),
            Color.parseColor("#EBEDF5"),
            Shader.TileMode.CLAMP,
        )
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), heroPaint)
        // A negative centre Y places most of this band above the top edge, so only its rotated
        // lower part shows.
        drawFigmaFold(
            target = canvas,
            centerXDp = 129.894f,
            centerYDp = -47.833f,
            widthDp = 311.840f,
            heightDp = 76.543f,
            rotationDegrees = 60f,
            gradientAngleDegrees = 95.1676f,
            colors = intArrayOf(
                Color.argb(20, 255, 255, 255),
                Color.argb(20, 255, 255, 255),
                Color.TRANSPARENT,
                Color.TRANSPARENT,
            ),
            stops = floatArrayOf(0f, 0.42349f, 0.79911f, 1f),
        )
        drawFigmaFold(
            target = canvas,
            centerXDp = 34.729f,
            centerYDp = 80.816f,
            widthDp = 386.341f,
            heightDp = 76.543f,
            rotationDegrees = 120f,
            gradientAngleDegrees = 180.1785f,
            colors = intArrayOf(
                Color.argb(20, 255, 255, 255),
                Color.argb(20, 255, 255, 255),
                Color.argb(20, 250, 251, 252),
                Color.argb(20, 250, 251, 252),
            ),
            stops = floatArrayOf(0f, 0.0077393f, 0.66166f, 1f),
        )
    }

    private fun drawFigmaFold(
        target: Canvas,
        centerXDp: Float,
        centerYDp: Float,
        widthDp: Float,
        heightDp: Float,
        rotationDegrees: Float,
        gradientAngleDegrees: Float,
        colors: IntArray,
        stops: FloatArray,
    ) {
        val width = px(widthDp)
        val height = px(heightDp)
        // Turns the angle into a direction vector where 0° points up and 90° points right.
        val radians = Math.toRadians(gradientAngleDegrees.toDouble())
        val ux = sin(radians).toFloat()
        val uy = -cos(radians).toFloat()
        // Half the rectangle's extent along that direction: at 90°, ux=1 and uy≈0 give width/2, so
        // the gradient runs from the left edge to the right edge, and at 180° it gives height/2,
        // running from top to bottom.
        val extent = (abs(width * ux) + abs(height * uy)) / 2f
        // The gradient is centred on the origin because the canvas is translated to the band
        // centre before drawing.
        foldPaint.shader = LinearGradient(
            -ux * extent,
            -uy * extent,
            ux * extent,
            uy * extent,
            colors,
            stops,
            Shader.TileMode.CLAMP,
        )
        // Saving first lets restore undo the translate and rotate, so the second band and later
        // drawing start from the unrotated canvas.
        target.save()
        target.translate(px(centerXDp), px(centerYDp))
        target.rotate(rotationDegrees)
        // Opaque black leaves the shader's own alpha unscaled, since with a shader only the
        // paint's alpha applies.
        foldPaint.color = Color.BLACK
        foldPaint.style = Paint.Style.FILL
        target.drawRect(-width / 2f, -height / 2f, width / 2f, height / 2f, foldPaint)
        // Clearing the shader makes the outline use the plain colour below.
        foldPaint.shader = null
        foldPaint.style = Paint.Style.STROKE
        foldPaint.strokeWidth = px(0.55f)
        foldPaint.color = Color.argb(32, 255, 255, 255)
        target.drawRect(-width / 2f, -height / 2f, width / 2f, height / 2f, foldPaint)
        target.restore()
    }

    /**
     * Converts dp to pixels with the density read once when the view is built.
     */
    private fun px(valueDp: Float): Float = valueDp * density
}
