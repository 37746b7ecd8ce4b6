/*
 * Draws a fixed row of rounded vertical bars as a playback waveform. Bars before the progress
 * point use their own color, bars after it use the muted color, and the bar under the point is
 * split horizontally between the two. Callers set progress, playing state and per-bar colors or
 * quiet flags; each change schedules a redraw, and onDraw reads all of them on every frame. While
 * playing, played bars that are not quiet also get a faint blurred glow.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

class RecordingWaveformView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * Both paints are reused for every bar, and drawBar sets their color on each call.
     */
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Blurs glow rectangles by 7 px so the tinted copy spreads past the bar edges.
        maskFilter = BlurMaskFilter(7f, BlurMaskFilter.Blur.NORMAL)
    }
    /**
     * One rect, refilled by drawBar for each bar it draws.
     */
    private val barRect = RectF()
    private val defaultSpeakerColors = intArrayOf(WAVEFORM_MUTED_COLOR)

    private val quietColor = WAVEFORM_MUTED_COLOR

    var playing: Boolean = false
        set(value) {
            // Setting the same value again does not schedule a redraw.
            if (field == value) return
            field = value
            postInvalidateOnAnimation()
        }

    var progress: Float = 0f
        set(value) {
            // Out-of-range values are clamped: 1.3 becomes 1, and every bar then draws as played.
            field = value.coerceIn(0f, 1f)
            postInvalidateOnAnimation()
        }

    private val barCount = BAR_COUNT

    /**
     * Per-bar heights in dp, one per bar. barHeightPx wraps the index if this array and BAR_COUNT
     * differ in size, and clamps each height to the range onDraw allows.
     */
    private val barHeightsDp: FloatArray =
        floatArrayOf(
            18.519f,
            23.704f,
            28.148f,
            40f,
            28.148f,
            30.370f,
            38.519f,
            31.111f,
            28.148f,
            23.704f,
            28.148f,
            33.333f,
            28.148f,
            18.519f,
            28.148f,
            28.148f,
            17.778f,
            22.222f,
            28.148f,
            35.556f,
            28.148f,
            30.370f,
            23.704f,
            11.852f,
            20.741f,
            28.148f,
            34.815f,
            26.667f,
            22.963f,
            28.148f,
            28.148f,
            28.148f,
            28.148f,
            28.148f,
            28.148f,
            28.148f,
            28.148f,
            28.148f,
            28.148f,
            28.148f,
            28.148f,
        )

    /**
     * defaultSpeakerColors holds one entry, so every bar starts in the muted color.
     */
    private var barColors: IntArray = IntArray(barCount) { defaultColorFor(it) }

    /**
     * A true entry draws that bar in quietColor with no glow, whatever the progress.
     */
    private var quietBars: BooleanArray = BooleanArray(barCount)

    fun setBarColors(colors: IntArray) {
        // Every quiet flag is cleared when only colors are given.
        setBarStyles(colors, BooleanArray(barCount))
    }

    fun setBarStyles(colors: IntArray, quiet: BooleanArray) {
        // Short arrays fall back: missing colors use the default color, and missing quiet flags
        // mean not quiet. Entries past barCount are ignored.
        repeat(barCount) { barColors[it] = colors.getOrNull(it) ?: defaultColorFor(it); quietBars[it] = quiet.getOrNull(it) ?: false }
        postInvalidateOnAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        // There is nothing to draw until layout gives the view a size.
        if (viewWidth <= 0f || viewHeight <= 0f) return

        val density = resources.displayMetrics.density
        val barWidth = BAR_WIDTH_DP * density
        // Leftover width is spread evenly, so the first bar starts at 0 and the last ends at the
        // right edge. For example, 300 px at density 2 gives a bar width of 4.608 and a gap of
        // (300 − 188.928) / 40 ≈ 2.78.
        val gap = if (barCount > 1) (viewWidth - barWidth * barCount) / (barCount - 1) else 0f
        // Progress measured in bars: 0.5 gives 20.5, so bars 0–19 are played, bar 20 is half
        // split, and bars from 21 on are unplayed.
        val progressBars = progress * barCount
        val minHeight = 2f * density
        // Bars never exceed 40 dp or the view height, and never fall below 2 dp, even in a shorter
        // view.
        val maxHeight = min(MAX_BAR_HEIGHT_DP * density, viewHeight).coerceAtLeast(minHeight)

        repeat(barCount) { index ->
            val left = index * (barWidth + gap)
            // A value of 1 or more means the bar lies wholly before the progress point, 0 or less
            // wholly after it, and anything between is the played fraction.
            val fill = progressBars - index
            val quiet = quietBars[index]
            val fullHeight = barHeightPx(index, minHeight, maxHeight)
            val top = (viewHeight - fullHeight) / 2f
            // The radius is capped at half the bar width so the ends stay round, e.g. 2.304 px at
            // density 2.
            val radius = min(3f * density, barWidth / 2f)
            val color = if (quiet) quietColor else barColors[index]
            when {
                fill >= 1f -> drawBar(canvas, left, top, barWidth, fullHeight, radius, color, playing && !quiet)
                fill <= 0f -> drawBar(canvas, left, top, barWidth, fullHeight, radius, inactiveColorFor(color), false)
                else -> drawSplitBar(
                    canvas,
                    left,
                    top,
                    top,
                    barWidth,
                    fullHeight,
                    fullHeight,
                    radius,
                    fill.coerceIn(0f, 1f),
                    color,
                    playing && !quiet,
                )
            }
        }
    }

    /**
     * Cuts a bar at fill × width. The left part is drawn in color with optional glow, the right
     * part in the unplayed color, and a part of zero width is skipped. Each part gets the full
     * corner radius.
     */
    private fun drawSplitBar(
        canvas: Canvas,
        left: Float,
        playedTop: Float,
        inactiveTop: Float,
        width: Float,
        playedHeight: Float,
        inactiveHeight: Float,
        radius: Float,
        fill: Float,
        color: Int,
        playedGlow: Boolean,
    ) {
        val playedWidth = width * fill
        if (playedWidth > 0f) drawBar(canvas, left, playedTop, playedWidth, playedHeight, radius, color, playedGlow)
        val inactiveWidth = width - playedWidth
        if (inactiveWidth > 0f) {
            drawBar(canvas, left + playedWidth, inactiveTop, inactiveWidth, inactiveHeight, radius, inactiveColorFor(color), false)
        }
    }

    private fun drawBar(
        canvas: Canvas,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        radius: Float,
        color: Int,
        glow: Boolean,
    ) {
        barRect.set(left, top, left + width, top + height)
        if (glow) {
            // The glow uses the bar's color at alpha 0x1A and is drawn first, so the solid bar
            // covers its center.
            glowPaint.color = Color.argb(0x1A, Color.red(color), Color.green(color), Color.blue(color))
            canvas.drawRoundRect(barRect, radius, radius, glowPaint)
        }
        barPaint.color = color
        canvas.drawRoundRect(barRect, radius, radius, barPaint)
    }

    /**
     * Returns quietColor for every input.
     */
    private fun inactiveColorFor(color: Int): Int {
        return quietColor
    }

    private fun barHeightPx(index: Int, minHeight: Float, maxHeight: Float): Float {
        val dpValue = barHeightsDp[index.floorMod(barHeightsDp.size)]
        // Converts dp to px, then clamps to the range onDraw computed.
        return (dpValue * resources.displayMetrics.density).coerceIn(minHeight, maxHeight)
    }

    private fun defaultColorFor(index: Int): Int {
        return defaultSpeakerColors[index.floorMod(defaultSpeakerColors.size)]
    }

    companion object {
        const val BAR_COUNT = 41
        private const val BAR_WIDTH_DP = 2.304f
        private const val MAX_BAR_HEIGHT_DP = 40f
        private const val WAVEFORM_MUTED_COLOR = 0xFFE5E5E5.toInt()
    }
}
