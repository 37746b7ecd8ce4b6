/*
 * Draws a card with a horizontal bar split into up to four proportional segments, each labelled in
 * its centre and tied by a gradient line to a dot and a text label above or below the bar. The
 * caller sets data through configure, which triggers a redraw. onDraw either paints the empty
 * state (bitmap, text, title) or computes slices with buildSegmentSlices. It then paints them
 * through drawLayeredWaveSegments, which needs clipPath already set, and finishes with the value
 * texts, drawMarkers and the title. All helpers share a few mutable Paint, Path and RectF fields,
 * so each helper sets every paint property it relies on before drawing.
 */
package com.bean.client.home.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.view.View

import com.bean.client.home.R
import com.bean.client.home.domain.HomeStableDistribution
import com.bean.client.home.domain.HomeStableDistributionSegment

import kotlin.math.roundToInt

/**
 * 稳定度分布图：最多绘制四个分段，带斜纹的层叠分段条以及上下方的标记与标签。
 */
internal class HomeStableDistributionView(context: Context) : View(context) {

    /**
     * Held only for the next draw; configure replaces it and onDraw reads it once into a local.
     */
    private var distribution: HomeStableDistribution? = null

    /**
     * Decoded lazily on the first empty-state draw and kept afterwards; a null result makes
     * drawEmptyImage draw nothing.
     */
    private val emptyImage: Bitmap? by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.home_stable_overview_distribution_empty)
    }

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#F8F9FB")
        style = Paint.Style.FILL
    }

    /**
     * Shared by the bar fills and the marker dots; each user sets color just before drawing.
     */
    private val segmentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val stripePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
    }
    /**
     * Reused by every text helper, which is why each one resets color, size, typeface and
     * alignment.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Its shader is set per marker line and cleared right after drawing.
     */
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = dp(2f)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    /**
     * Rebuilt in onDraw and then read by drawLayeredWaveSegments as the bar's rounded outline, so
     * onDraw must fill it first. These three objects are reused on every draw rather than
     * allocated per frame.
     */
    private val clipPath = Path()
    private val segmentPath = Path()
    private val stripeRect = RectF()

    /**
     * Stores the new data and schedules a redraw; null or an empty segment list leads to the empty
     * state.
     */
    fun configure(nextDistribution: HomeStableDistribution?) {
        distribution = nextDistribution
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cardRadius = dp(14f)
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cardRadius, cardRadius, backgroundPaint)

        val currentDistribution = distribution
        // Segments beyond the fourth are ignored, which keeps indexes within the four default
        // colour slots.
        val segments = currentDistribution?.segments.orEmpty().take(4)
        if (segments.isEmpty()) {
            drawEmptyImage(canvas)
            drawEmptyText(canvas)
            drawDistributionTitle(canvas)
            return
        }

        val barLeft = dp(14f)
        val barTop = dp(54f)
        val barWidth = width - dp(28f)
        val barHeight = dp(24f)
        val radius = dp(5f)
        // Negative values count as zero; if the sum is not positive, total becomes 1.0 so the
        // ratio division never divides by zero.
        val total = segments.sumOf { it.value.coerceAtLeast(0.0) }.takeIf { it > 0.0 } ?: 1.0

        val slices = buildSegmentSlices(
            segments = segments,
            barLeft = barLeft,
            barWidth = barWidth,
            total = total,
        )

        clipPath.reset()
        clipPath.addRoundRect(
            barLeft,
            barTop,
            barLeft + barWidth,
            barTop + barHeight,
            radius,
            radius,
            Path.Direction.CW,
        )

        drawLayeredWaveSegments(canvas, slices, barLeft, barTop, barWidth, barHeight, radius)

        slices.forEach { slice ->
            val label = slice.segment.displayValue ?: "${slice.segment.value.toInt()}%"
            val centerX = (slice.left + slice.right) / 2f
            drawCenteredText(
                canvas = canvas,
                text = label,
                centerX = centerX,
                centerY = barTop + barHeight / 2f,
                sizeSp = 14f,
                color = parseHomeCardColor(slice.segment.color, defaultSegmentTextColor(slice.index)),
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD),
            )
        }

        drawMarkers(canvas, slices, barTop, barWidth, barHeight)
        drawDistributionTitle(canvas)
    }

    /**
     * Turns values into pixel spans laid end to end from barLeft. Example: barLeft 14, barWidth
     * 300, values 20, 30, 50 (total 100): the first ends at 14 + 60 = 74, the second at 74 + 90 =
     * 164, and the last takes the rest up to 314.
     */
    private fun buildSegmentSlices(
        segments: List<HomeStableDistributionSegment>,
        barLeft: Float,
        barWidth: Float,
        total: Double,
    ): List<SegmentSlice> {
        val slices = mutableListOf<SegmentSlice>()
        var left = barLeft
        segments.forEachIndexed { index, segment ->
            val right = if (index == segments.lastIndex) {
                barLeft + barWidth
            } else {
                val ratio = segment.value.coerceAtLeast(0.0) / total
                // 每段至少 1px 宽，且不超出条的右边界
                ((barWidth * ratio).toFloat().coerceAtLeast(1f) + left)
                    .coerceAtMost(barLeft + barWidth)
            }
            val fillColor = parseHomeCardColor(segment.backgroundColor, defaultSegmentBackgroundColor(index))
            slices += SegmentSlice(
                index = index,
                segment = segment,
                left = left,
                right = right.coerceAtLeast(left),
                fillColor = fillColor,
            )
            // Each slice starts where the previous one ended, so spans never overlap and right is
            // never below left.
            left = right
        }
        return slices
    }

    /**
     * Paints the last slice's colour across the whole bar first, then draws every earlier slice on
     * top, from right to left, as a path with rounded left corners. Those corners let the
     * full-width layer beneath show through at each boundary. Everything stays inside clipPath,
     * the bar's rounded outline.
     */
    private fun drawLayeredWaveSegments(
        canvas: Canvas,
        slices: List<SegmentSlice>,
        barLeft: Float,
        barTop: Float,
        barWidth: Float,
        barHeight: Float,
        radius: Float,
    ) {
        if (slices.isEmpty()) return
        canvas.save()
        canvas.clipPath(clipPath)

        val lastSlice = slices.last()
        segmentPaint.color = lastSlice.fillColor
        canvas.drawRoundRect(
            barLeft,
            barTop,
            barLeft + barWidth,
            barTop + barHeight,
            radius,
            radius,
            segmentPaint,
        )
        drawSegmentStripes(
            canvas = canvas,
            clip = clipPath,
            left = barLeft,
            top = barTop,
            right = barLeft + barWidth,
            bottom = barTop + barHeight,
            fillColor = lastSlice.fillColor,
        )

        // Lower indexes are drawn later, so the first segment ends up on top.
        for (index in slices.lastIndex - 1 downTo 0) {
            val slice = slices[index]
            buildLeadingWaveSegmentPath(
                target = segmentPath,
                left = slice.left,
                top = barTop,
                right = slice.right,
                bottom = barTop + barHeight,
                radius = radius,
            )
            segmentPaint.color = slice.fillColor
            canvas.drawPath(segmentPath, segmentPaint)
            drawSegmentStripes(
                canvas = canvas,
                clip = segmentPath,
                left = slice.left,
                top = barTop,
                right = slice.right,
                bottom = barTop + barHeight,
                fillColor = slice.fillColor,
            )
        }

        canvas.restore()
    }

    /**
     * Draws the bitmap as a 69dp square, centred horizontally and 18dp from the top.
     */
    private fun drawEmptyImage(canvas: Canvas) {
        val drawable = emptyImage ?: return
        val size = dp(69f)
        val left = (width - size) / 2f
        val top = dp(18f)
        canvas.drawBitmap(drawable, null, RectF(left, top, left + size, top + size), imagePaint)
    }

    /**
     * For each slice, places a dot and label above the bar when labelPosition is "top" in any
     * case, and below it otherwise. A vertical gradient line joins dot and bar.
     */
    private fun drawMarkers(
        canvas: Canvas,
        slices: List<SegmentSlice>,
        barTop: Float,
        barWidth: Float,
        barHeight: Float,
    ) {
        slices.forEachIndexed { index, slice ->
            val segment = slice.segment
            // The first marker sits 7dp into its slice and the last at the slice's left edge. A
            // middle one sits at 19dp or 45% of the slice width, whichever is smaller.
            val markerOffset = when (index) {
                0 -> dp(7f)
                slices.lastIndex -> 0f
                else -> (dp(19f)).coerceAtMost((slice.right - slice.left) * 0.45f)
            }
            val centerX = boundedMarkerX(
                slice = slice,
                markerOffset = markerOffset,
                barWidth = barWidth,
            )
            val labelAbove = segment.labelPosition.equals("top", ignoreCase = true)
            val markerColor = parseHomeCardColor(segment.markerColor, defaultMarkerColor(index))
            val lightColor = markerGradientLightColor(markerColor)
            val markerRadius = dp(3f)
            val lineOverlap = dp(2f)
            val markerY = if (labelAbove) {
                barTop - dp(26f)
            } else {
                barTop + barHeight + dp(25f)
            }
            // Above the bar the line runs from just under the dot down to 2dp above the bar; below
            // it, from 1dp under the bar to just above the dot. The 2dp overlap keeps a gap
            // between line end and dot.
            val lineStartY = if (labelAbove) markerY + markerRadius + lineOverlap else barTop + barHeight + dp(1f)
            val lineEndY = if (labelAbove) {
                barTop - dp(2f)
            } else {
                markerY - markerRadius - lineOverlap
            }
            // The colours are swapped by side so the full marker colour is always at the dot end
            // and the lighter tint at the bar end.
            val (startColor, endColor) = if (labelAbove) {
                markerColor to lightColor
            } else {
                lightColor to markerColor
            }
            linePaint.shader = LinearGradient(
                centerX,
                lineStartY,
                centerX,
                lineEndY,
                startColor,
                endColor,
                Shader.TileMode.CLAMP,
            )
            canvas.drawLine(
                centerX,
                lineStartY,
                centerX,
                lineEndY,
                linePaint,
            )
            // Cleared so a stale gradient does not carry over to the next marker.
            linePaint.shader = null
            segmentPaint.color = markerColor
            canvas.drawCircle(centerX, markerY, markerRadius, segmentPaint)
            drawMarkerLabel(
                canvas = canvas,
                text = segment.label,
                markerX = centerX,
                baselineY = markerY + dp(5f),
                color = parseHomeCardColor(segment.color, defaultSegmentTextColor(index)),
            )
        }
    }

    /**
     * Builds a closed path with quadratic rounded corners only on the left and a straight right
     * edge. The radius is capped at half the height and half the width. Example: width 6 and
     * radius 10 give safeRadius 3, so the two corner curves never cross.
     */
    private fun buildLeadingWaveSegmentPath(
        target: Path,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        radius: Float,
    ) {
        target.reset()
        val safeRadius = radius
            .coerceAtMost((bottom - top) / 2f)
            .coerceAtMost(((right - left) / 2f).coerceAtLeast(0f))
        target.moveTo(left, top + safeRadius)
        target.quadTo(left, top, left + safeRadius, top)
        target.lineTo(right, top)
        target.lineTo(right, bottom)
        target.lineTo(left + safeRadius, bottom)
        target.quadTo(left, bottom, left, bottom - safeRadius)
        target.close()
    }

    /**
     * Draws rotated stripe rectangles clipped to the given shape, 7.5dp wide and every 16dp,
     * starting 13dp in from left. Each stripe reaches 4dp above top and 5dp below bottom. The loop
     * runs 18dp past right so the tilted stripes still cover the right edge.
     */
    private fun drawSegmentStripes(
        canvas: Canvas,
        clip: Path,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        fillColor: Int,
    ) {
        canvas.save()
        canvas.clipPath(clip)
        stripePaint.color = stripeColorFor(fillColor)
        val stripeWidth = dp(7.5f)
        val stripeHeight = bottom - top + dp(9f)
        val stripeTop = top - dp(4f)
        var stripeLeft = left + dp(13f)
        while (stripeLeft < right + dp(18f)) {
            canvas.save()
            canvas.rotate(21.2457f, stripeLeft, stripeTop)
            stripeRect.set(stripeLeft, stripeTop, stripeLeft + stripeWidth, stripeTop + stripeHeight)
            canvas.drawRect(stripeRect, stripePaint)
            canvas.restore()
            stripeLeft += dp(16f)
        }
        canvas.restore()
    }

    /**
     * Puts the label 6dp right of the marker when it fits within 8dp of the view's right edge,
     * otherwise right-aligned 6dp to its left; the baseline is 5dp below the dot centre.
     */
    private fun drawMarkerLabel(
        canvas: Canvas,
        text: String,
        markerX: Float,
        baselineY: Float,
        color: Int,
    ) {
        if (text.isBlank()) return
        textPaint.color = color
        textPaint.textSize = sp(14f)
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        val labelGap = dp(6f)
        val rightX = markerX + labelGap
        val rightAligned = rightX + textPaint.measureText(text) <= width - dp(8f)
        textPaint.textAlign = if (rightAligned) Paint.Align.LEFT else Paint.Align.RIGHT
        val x = if (rightAligned) rightX else markerX - labelGap
        canvas.drawText(text, x, baselineY, textPaint)
    }

    /**
     * Keeps the marker inside its slice with up to 6dp padding, never more than half the slice
     * width. It then clamps the result to the range from 8dp to barWidth + 20dp. Example at
     * density 2 for a middle slice from 28 to 228: offset min(38, 90) = 38 gives 66, which lies
     * within [40, 216] and [16, barWidth + 40], so stays 66.
     */
    private fun boundedMarkerX(
        slice: SegmentSlice,
        markerOffset: Float,
        barWidth: Float,
    ): Float {
        val markerX = slice.left + markerOffset
        val sidePadding = dp(6f).coerceAtMost(((slice.right - slice.left) / 2f).coerceAtLeast(0f))
        val safeLeft = slice.left + sidePadding
        val safeRight = slice.right - sidePadding
        val unclampedX = if (safeLeft <= safeRight) {
            markerX.coerceIn(safeLeft, safeRight)
        } else {
            (slice.left + slice.right) / 2f
        }
        val visibleLeft = dp(8f)
        val visibleRight = barWidth + dp(20f)
        return unclampedX.coerceIn(visibleLeft, visibleRight)
    }

    /**
     * Used when a segment's own background colour is not applied; any index from 3 up shares the
     * last entry.
     */
    private fun defaultSegmentBackgroundColor(index: Int): Int =
        Color.parseColor(
            when (index) {
                0 -> "#CAFFF7"
                1 -> "#DFDBFF"
                2 -> "#FFD5A7"
                else -> "#FFC7C5"
            },
        )

    private fun defaultSegmentTextColor(index: Int): Int =
        Color.parseColor(
            when (index) {
                0 -> "#0C8C7A"
                1 -> "#6251FD"
                2 -> "#FC7200"
                else -> "#FB1D15"
            },
        )

    private fun defaultMarkerColor(index: Int): Int =
        Color.parseColor(
            when (index) {
                0 -> "#52F0D9"
                1 -> "#8577FF"
                2 -> "#FFAE55"
                else -> "#FF5D57"
            },
        )

    /**
     * Picks a fixed tint by the first matching channel test, checked in order. Colours that match
     * none are blended 82% toward white, e.g. a channel of 100 becomes 100 + 155 × 0.82 = 227.1,
     * rounded to 227.
     */
    private fun markerGradientLightColor(color: Int): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return when {
            red > 240 && green < 190 -> Color.parseColor("#FFF6EE")
            blue > 220 && red > 90 -> Color.parseColor("#F2EEFF")
            green > 200 && blue > 180 -> Color.parseColor("#EEFFFD")
            else -> blendColor(color, Color.WHITE, 0.82f)
        }
    }

    /**
     * Darkens the fill by 4% toward black, e.g. a channel of 200 becomes 192; alpha moves 4%
     * toward 255.
     */
    private fun stripeColorFor(fillColor: Int): Int =
        blendColor(fillColor, Color.BLACK, 0.04f)

    /**
     * Linear interpolation on every ARGB channel, amount clamped to 0..1, each result rounded to
     * the nearest integer.
     */
    private fun blendColor(from: Int, to: Int, amount: Float): Int {
        val ratio = amount.coerceIn(0f, 1f)
        return Color.argb(
            (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio).roundToInt(),
            (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio).roundToInt(),
            (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio).roundToInt(),
            (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio).roundToInt(),
        )
    }

    /**
     * Trimmed text is drawn centred at 105dp from the top, below the empty image; blank text draws
     * nothing.
     */
    private fun drawEmptyText(canvas: Canvas) {
        val emptyText = distribution?.emptyText?.trim().orEmpty()
        if (emptyText.isBlank()) return
        drawCenteredText(
            canvas = canvas,
            text = emptyText,
            centerX = width / 2f,
            centerY = dp(105f),
            sizeSp = 14f,
            color = Color.parseColor("#8F8A99"),
            typeface = Typeface.DEFAULT,
        )
    }

    /**
     * Drawn in both the empty and the filled state, right-aligned 12dp from the right and 13dp
     * above the bottom.
     */
    private fun drawDistributionTitle(canvas: Canvas) {
        val title = distribution?.title?.trim().orEmpty()
        if (title.isBlank()) return
        drawAlignedText(
            canvas = canvas,
            text = title,
            anchorX = width - dp(12f),
            baselineY = height - dp(13f),
            align = Paint.Align.RIGHT,
            color = Color.parseColor("#999999"),
            sizeSp = 12f,
            typeface = Typeface.DEFAULT,
        )
    }

    private fun drawCenteredText(
        canvas: Canvas,
        text: String,
        centerX: Float,
        centerY: Float,
        sizeSp: Float,
        color: Int,
        typeface: Typeface,
    ) {
        textPaint.color = color
        textPaint.textSize = sp(sizeSp)
        textPaint.typeface = typeface
        textPaint.textAlign = Paint.Align.CENTER
        // ascent is negative, so this centres the glyph box on centerY. Example: ascent -30 and
        // descent 8 give baseline centerY + 11.
        val baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(text, centerX, baseline, textPaint)
    }

    private fun drawAlignedText(
        canvas: Canvas,
        text: String,
        anchorX: Float,
        baselineY: Float,
        align: Paint.Align,
        color: Int,
        sizeSp: Float = 14f,
        typeface: Typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD),
    ) {
        if (text.isBlank()) return
        textPaint.color = color
        textPaint.textSize = sp(sizeSp)
        textPaint.typeface = typeface
        textPaint.textAlign = align
        canvas.drawText(text, anchorX, baselineY, textPaint)
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density

    /**
     * Uses the font-scaled density, so label sizes follow the user's text size setting while
     * layout uses dp.
     */
    private fun sp(value: Float): Float = value * resources.displayMetrics.scaledDensity

    /**
     * left and right are view pixel positions from buildSegmentSlices, with right never below
     * left; fillColor is resolved once so fills and stripes agree.
     */
    private data class SegmentSlice(
        val index: Int,
        val segment: HomeStableDistributionSegment,
        val left: Float,
        val right: Float,
        val fillColor: Int,
    )

}
