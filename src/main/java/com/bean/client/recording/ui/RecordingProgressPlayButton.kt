/*
 * An image button that draws a filled circle and a circular progress arc behind its icon.
 * expandedStyle and playing pick one of three looks, and updatePaints recomputes colours whenever
 * either changes; onDraw then reads those paints together with playbackProgress. Not expanded:
 * white fill, transparent track, purple progress, black icon. Expanded and paused: purple fill, no
 * arcs, white icon. Expanded and playing: white fill, faint grey track, purple progress, black
 * icon.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton

class RecordingProgressPlayButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcBounds = RectF()

    var playbackProgress = 0f
        set(value) {
            // The value is clamped to 0..1, and every set redraws even if unchanged. For example,
            // 0.25 draws a 90° arc clockwise from the top.
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    var playing = false
        set(value) {
            // The early return skips recomputing paints when the state is unchanged.
            if (field == value) return
            field = value
            updatePaints()
            invalidate()
        }

    var expandedStyle = false
        set(value) {
            if (field == value) return
            field = value
            updatePaints()
            invalidate()
        }

    init {
        // The default button background, tint, foreground, press animator and elevation are
        // cleared so that only the circle drawn in onDraw shows.
        background = ColorDrawable(Color.TRANSPARENT)
        backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        foreground = null
        stateListAnimator = null
        elevation = 0f
        setWillNotDraw(false)
        scaleType = ImageView.ScaleType.CENTER
        // Paints start without stroke widths or colours, and onDraw's radius depends on
        // trackPaint.strokeWidth, so this must run before the first draw.
        updatePaints()
    }

    override fun onDraw(canvas: Canvas) {
        val diameter = minOf(width, height).toFloat()
        if (diameter > 0f) {
            val centerX = width / 2f
            val centerY = height / 2f
            val startedPlayback = expandedStyle && playing
            // A 1dp inset applies only when expandedStyle is off.
            val outerInset = if (startedPlayback || expandedStyle) {
                0f
            } else {
                density
            }
            // For a 48px button at density 2, the stroke is 6px, so the radius is 24 - 3 = 21 when
            // expanded and 24 - 3 - 2 = 19 otherwise. The stroke then stays inside the view.
            val ringRadius = diameter / 2f - trackPaint.strokeWidth / 2f - outerInset
            canvas.drawCircle(centerX, centerY, ringRadius, fillPaint)
            arcBounds.set(
                centerX - ringRadius,
                centerY - ringRadius,
                centerX + ringRadius,
                centerY + ringRadius,
            )
            if (!expandedStyle || startedPlayback) {
                canvas.drawArc(arcBounds, -90f, 360f, false, trackPaint)
            }
            // Progress is hidden when expanded and paused, even if playbackProgress is above zero.
            if (playbackProgress > 0f && (!expandedStyle || playing)) {
                canvas.drawArc(arcBounds, -90f, 360f * playbackProgress, false, progressPaint)
            }
        }
        canvas.save()
        // The icon shifts right by PLAY_ICON_OPTICAL_OFFSET_DP only while not playing.
        // save/restore keeps the shift from affecting later drawing.
        canvas.translate(if (playing) 0f else density * PLAY_ICON_OPTICAL_OFFSET_DP, 0f)
        super.onDraw(canvas)
        canvas.restore()
    }

    private fun updatePaints() {
        val startedPlayback = expandedStyle && playing
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = if (startedPlayback || !expandedStyle) Color.WHITE else PLAY_PURPLE
        fillPaint.clearShadowLayer()

        trackPaint.style = Paint.Style.STROKE
        trackPaint.color = if (startedPlayback) Color.argb(26, 0, 0, 0) else Color.TRANSPARENT
        trackPaint.strokeWidth = 3f * density
        trackPaint.strokeCap = Paint.Cap.ROUND

        progressPaint.style = Paint.Style.STROKE
        progressPaint.color = PLAY_PURPLE
        progressPaint.strokeWidth = 3f * density
        progressPaint.strokeCap = Paint.Cap.ROUND

        // The icon is tinted black over a white fill and white over the purple fill.
        imageTintList = ColorStateList.valueOf(
            if (startedPlayback || !expandedStyle) Color.BLACK else Color.WHITE,
        )
    }

    private companion object {
        val PLAY_PURPLE = Color.rgb(182, 66, 208)
        const val PLAY_ICON_OPTICAL_OFFSET_DP = 1.34f
    }
}
