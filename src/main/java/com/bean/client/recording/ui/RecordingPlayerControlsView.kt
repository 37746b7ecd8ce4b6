/*
 * A horizontal row that paints one white outline behind its children before they draw. The left
 * end is a 42dp-tall rounded cap and the right end a 50dp-tall semicircle, with two small notches
 * pinching the edges between them. Horizontal positions come from child bounds: the first notch
 * follows the right edge of child 0, and the step up to the taller section sits just before the
 * left edge of the last child. The path and rect are reused on every draw.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

class RecordingPlayerControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val connectedPath = Path()
    private val arcRect = RectF()

    /**
     * ViewGroups skip onDraw by default, so setWillNotDraw(false) is needed for the outline to
     * appear. Disabling clipping lets children draw outside padding and bounds.
     */
    init {
        setWillNotDraw(false)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        clipToPadding = false
        clipChildren = false
    }

    override fun onDraw(canvas: Canvas) {
        // The outline is painted before super.onDraw, and children are dispatched after onDraw, so
        // they sit on top of it.
        drawConnectedBackground(canvas)
        super.onDraw(canvas)
    }

    // One outline behind all children: a small rounded end on the left, a larger rounded end
    // on the right, and notched edges between them.
    private fun drawConnectedBackground(canvas: Canvas) {
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        // Nothing is drawn before layout or when there are no children.
        if (viewWidth <= 0f || viewHeight <= 0f || childCount == 0) return

        val firstView = getChildAt(childCount - 1)
        val triggerView = getChildAt(0)
        val firstLeft = firstView.left.toFloat()
        val triggerRight = triggerView.right.toFloat()

        // Both sections are vertically centred. In a 60px-tall view at density 1, triggerTop is 9
        // and firstTop is 5, so the right section stands 4px taller on each side.
        val triggerSize = 42f * density
        val firstSize = 50f * density
        val triggerTop = (viewHeight - triggerSize) / 2f
        val triggerBottom = triggerTop + triggerSize
        val firstTop = (viewHeight - firstSize) / 2f
        val firstBottom = firstTop + firstSize
        val neck = 34f * density
        val notch = 18f * density
        val shoulder = 7f * density
        val stemRight = triggerRight + 8f * density
        val roundedRadius = triggerSize / 2f
        // The first notch stays at least one notch width past the left cap and at most neck before
        // the last child. coerceAtLeast keeps the range non-empty when children crowd. Example at
        // density 1: child 0 right is 40, so stemRight is 48; minStemX is 21 + 18 = 39; firstLeft
        // is 120, so the max is 86 and stemX is 48.
        val minStemX = roundedRadius + notch
        val maxStemX = (firstLeft - neck).coerceAtLeast(minStemX)
        val stemX = stemRight.coerceIn(minStemX, maxStemX)
        val neckStartX = stemX + neck
        val firstRightCenterX = viewWidth - firstSize / 2f
        // Continuing the example with width 200: neckStartX is 82, firstRightCenterX is 175, the
        // max is 157, and 120 - 18 = 102 lies in range, so neckEndX is 102.
        val maxFirstLeftX = (firstRightCenterX - notch).coerceAtLeast(neckStartX)
        val neckEndX = (firstLeft - 18f * density).coerceIn(neckStartX, maxFirstLeftX)

        connectedPath.reset()
        // The path runs clockwise: top edge left to right, right cap, bottom edge back, then the
        // left cap.
        connectedPath.moveTo(roundedRadius, triggerTop)
        connectedPath.lineTo(stemX - notch, triggerTop)
        // Each notch is two cubics dipping shoulder (7dp) inward at stemX, spanning stemX - notch
        // to stemX + notch.
        connectedPath.cubicTo(
            stemX - notch * 0.42f,
            triggerTop,
            stemX - notch * 0.36f,
            triggerTop + shoulder,
            stemX,
            triggerTop + shoulder,
        )
        connectedPath.cubicTo(
            stemX + notch * 0.36f,
            triggerTop + shoulder,
            stemX + notch * 0.42f,
            triggerTop,
            stemX + notch,
            triggerTop,
        )
        connectedPath.lineTo(neckEndX - notch, triggerTop)
        connectedPath.cubicTo(
            neckEndX - notch * 0.42f,
            triggerTop,
            neckEndX - notch * 0.36f,
            triggerTop + shoulder,
            neckEndX,
            triggerTop + shoulder,
        )
        // This half of the second notch rises to firstTop rather than triggerTop, stepping onto
        // the taller section.
        connectedPath.cubicTo(
            neckEndX + notch * 0.34f,
            triggerTop + shoulder,
            neckEndX + notch * 0.44f,
            firstTop,
            neckEndX + notch,
            firstTop,
        )
        connectedPath.lineTo(firstRightCenterX, firstTop)
        arcRect.set(viewWidth - firstSize, firstTop, viewWidth, firstBottom)
        // The arc starts at the top (-90°) and sweeps 180° clockwise, ending at the bottom of the
        // right cap.
        connectedPath.arcTo(arcRect, -90f, 180f, false)
        connectedPath.lineTo(neckEndX + notch, firstBottom)
        // The bottom edge mirrors the top, with notches dipping upward to triggerBottom -
        // shoulder.
        connectedPath.cubicTo(
            neckEndX + notch * 0.44f,
            firstBottom,
            neckEndX + notch * 0.34f,
            triggerBottom - shoulder,
            neckEndX,
            triggerBottom - shoulder,
        )
        connectedPath.cubicTo(
            neckEndX - notch * 0.36f,
            triggerBottom - shoulder,
            neckEndX - notch * 0.42f,
            triggerBottom,
            neckEndX - notch,
            triggerBottom,
        )
        connectedPath.lineTo(stemX + notch, triggerBottom)
        connectedPath.cubicTo(
            stemX + notch * 0.42f,
            triggerBottom,
            stemX + notch * 0.36f,
            triggerBottom - shoulder,
            stemX,
            triggerBottom - shoulder,
        )
        connectedPath.cubicTo(
            stemX - notch * 0.36f,
            triggerBottom - shoulder,
            stemX - notch * 0.42f,
            triggerBottom,
            stemX - notch,
            triggerBottom,
        )
        connectedPath.lineTo(roundedRadius, triggerBottom)
        arcRect.set(0f, triggerTop, triggerSize, triggerBottom)
        // The arc sweeps from the bottom (90°) through the left side to the top, closing at the
        // path's start.
        connectedPath.arcTo(arcRect, 90f, 180f, false)
        connectedPath.close()

        canvas.drawPath(connectedPath, backgroundPaint)
    }
}
