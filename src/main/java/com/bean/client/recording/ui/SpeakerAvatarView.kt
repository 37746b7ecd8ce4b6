/*
 * Paints a colored circular avatar with a glyph drawable clipped inside it. The single-avatar view
 * calls the shared drawAvatar routine from onDraw, and the strip view calls it once per avatar.
 * Both callers pass their own Paint and Drawable, which drawAvatar changes on each call by setting
 * the paint color and the drawable bounds.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.bean.client.recording.R
import kotlin.math.roundToInt

class SpeakerAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val avatarGlyph = requireNotNull(
        AppCompatResources.getDrawable(context, R.drawable.ic_recording_speaker_avatar_glyph)
    )

    /**
     * Setting the color triggers a redraw; the size is unaffected, so no new layout is requested.
     */
    var avatarColor: Int = DEFAULT_COLOR
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawAvatar(
            canvas = canvas,
            width = width.toFloat(),
            height = height.toFloat(),
            color = avatarColor,
            fillPaint = fillPaint,
            avatarGlyph = avatarGlyph,
            glyphOverscanPx = resources.displayMetrics.density * GLYPH_OVERSCAN_DP,
        )
    }

    companion object {
        private val DEFAULT_COLOR = 0xFFB642D0.toInt()
        private const val GLYPH_OVERSCAN_DP = 1f

        fun drawAvatar(
            canvas: Canvas,
            width: Float,
            height: Float,
            color: Int,
            fillPaint: Paint,
            avatarGlyph: Drawable,
            glyphOverscanPx: Float = 0f,
        ) {
            // An unmeasured or collapsed view draws nothing.
            if (width <= 0f || height <= 0f) return

            // The circle fits the shorter side and is centered, so a non-square area leaves blank
            // margins on the longer side.
            val diameter = minOf(width, height)
            val centerX = width / 2f
            val centerY = height / 2f
            val radius = diameter / 2f
            val glyphInset = radius

            // Set on every call because the Paint belongs to the caller and may have been changed
            // elsewhere.
            fillPaint.style = Paint.Style.FILL
            fillPaint.color = color
            canvas.drawCircle(centerX, centerY, radius, fillPaint)

            // The glyph is drawn slightly larger than the circle and clipped to it.
            val glyphRadius = glyphInset + glyphOverscanPx
            val glyphPath = Path().apply {
                addCircle(centerX, centerY, radius, Path.Direction.CW)
            }
            // Save and restore keep the circular clip from affecting whatever the caller draws
            // afterwards.
            canvas.save()
            canvas.clipPath(glyphPath)
            // Example: a 40 × 30 area gives radius 15 centered at (20, 15); with a 2 px overscan
            // the bounds are (3, -2, 37, 32), which the clip trims back to the circle.
            avatarGlyph.setBounds(
                (centerX - glyphRadius).roundToInt(),
                (centerY - glyphRadius).roundToInt(),
                (centerX + glyphRadius).roundToInt(),
                (centerY + glyphRadius).roundToInt(),
            )
            avatarGlyph.draw(canvas)
            canvas.restore()
        }
    }
}
