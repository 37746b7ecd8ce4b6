/*
 * Draws a speech-bubble card whose body and pointer are traced from fixed design coordinates
 * scaled to the view's current size and filled with a vertical green-to-white gradient. The card
 * holds a title, body text, a share button and a close button. The companion's showIn removes any
 * card already tagged in the parent, builds a new one and positions it with layout params. When an
 * anchor is given, it shifts the card and its pointer so the pointer's tip sits over the anchor's
 * content center; if widths are still zero, the card stays invisible until its first layout, then
 * aligns and shows itself. peakOffsetPx is shared by the alignment code and path building, so the
 * outline and background are rebuilt whenever it changes.
 */
package com.bean.client.recording.navigation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bean.client.recording.R
import kotlin.math.roundToInt

/**
 * pointerDirection is fixed at construction and selects both the path shape and the vertical
 * offsets of the child views.
 */
class ShareGuidePromptCardView(
    context: Context,
    private val pointerDirection: ShareGuidePromptPointerDirection = ShareGuidePromptPointerDirection.Up
) : FrameLayout(context) {
    private val density = resources.displayMetrics.density
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        strokeWidth = 0f
    }
    /**
     * Kept separate from backgroundPath so outline computation and onDraw each reset their own
     * buffer.
     */
    private val backgroundPath = Path()
    private val outlinePath = Path()
    /**
     * Pixel shift added only to pointer coordinates built with peakX; at 0 the tip sits at 273.578
     * of 314 design units.
     */
    private var peakOffsetPx = 0f

    var onShareRequested: (() -> Unit)? = null
    var onCloseRequested: (() -> Unit)? = null

    init {
        // FrameLayout skips onDraw by default, and without this call the card background would
        // never be painted.
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
        isClickable = true
        isFocusable = true
        contentDescription = context.getString(R.string.recording_share_guide_card_cd)
        // The outline follows the same path as the background, so the elevation shadow includes
        // the pointer. Before API 30 a concave outline path is rejected, so the body's rounded
        // rect is used there instead.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                buildCardPath(outlinePath)
                // From API 30 setConvexPath accepts any path, so the shadow keeps the pointer
                // shape there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || outlinePath.isConvex) {
                    outline.setConvexPath(outlinePath)
                } else {
                    // Fallback body bounds in design units: Down runs from 0 to 187 (198 − 11), Up
                    // from 10.5326 to 196.671. The corner radius is scaled by width through x().
                    val isDown = pointerDirection == ShareGuidePromptPointerDirection.Down
                    val top = if (isDown) 0f else FIGMA_TOP_EDGE_Y_DP
                    val bottom = if (isDown) FIGMA_CARD_HEIGHT_DP - FIGMA_POINTER_HEIGHT_DP else FIGMA_SHAPE_HEIGHT_DP
                    outline.setRoundRect(0, y(top).roundToInt(), width, y(bottom).roundToInt(), x(FIGMA_CORNER_RADIUS_DP))
                }
            }
        }
        elevation = dp(8f)
        outlineAmbientShadowColor = Color.parseColor("#1A000000")
        outlineSpotShadowColor = Color.parseColor("#26000000")
        buildContent()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient spans only the body for Up, starting under the pointer strip, but the full
        // height for Down, including the pointer.
        val topEdgeY = if (pointerDirection == ShareGuidePromptPointerDirection.Down) 0f else FIGMA_TOP_EDGE_Y_DP
        val bottomEdgeY = if (pointerDirection == ShareGuidePromptPointerDirection.Down) {
            FIGMA_CARD_HEIGHT_DP
        } else {
            FIGMA_SHAPE_HEIGHT_DP
        }
        // The shader is built in pixels, so it must be recreated whenever the size changes.
        backgroundPaint.shader = LinearGradient(
            0f,
            y(topEdgeY),
            0f,
            y(bottomEdgeY),
            intArrayOf(Color.parseColor("#AED497"), Color.WHITE),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
        // The outline path is derived from width and height, so it is stale after a resize.
        invalidateOutline()
    }

    override fun onDraw(canvas: Canvas) {
        // Rebuilt on every draw so it reflects the current size and peakOffsetPx.
        buildCardPath(backgroundPath)
        canvas.drawPath(backgroundPath, backgroundPaint)
    }

    private fun buildCardPath(path: Path) {
        when (pointerDirection) {
            ShareGuidePromptPointerDirection.Up -> buildUpCardPath(path)
            ShareGuidePromptPointerDirection.Down -> buildDownCardPath(path)
        }
    }

    /**
     * Traced clockwise from the left edge: top-left corner, top edge, rounded pointer, top-right
     * corner, right edge, then the bottom corners. Only the pointer points use peakX, so the
     * corners stay fixed while the pointer moves.
     */
    private fun buildUpCardPath(path: Path) {
        path.reset()
        path.moveTo(x(0f), y(36.5326f))
        path.cubicTo(
            x(0f),
            y(22.1732f),
            x(11.6406f),
            y(10.5326f),
            x(26f),
            y(10.5326f)
        )
        path.lineTo(peakX(250.29f), y(10.5326f))
        path.cubicTo(
            peakX(256.615f),
            y(10.5326f),
            peakX(262.723f),
            y(8.22704f),
            peakX(267.471f),
            y(4.04771f)
        )
        path.lineTo(peakX(270.935f), y(0.997669f))
        // At the curve's midpoint y ≈ 0.125·0.9977·2 + 0.75·(−0.3326) ≈ 0, so the rounded tip just
        // reaches the view's top edge.
        path.cubicTo(
            peakX(272.446f),
            y(-0.332556f),
            peakX(274.71f),
            y(-0.332556f),
            peakX(276.221f),
            y(0.997669f)
        )
        path.lineTo(peakX(281.51f), y(5.65312f))
        path.cubicTo(
            peakX(285.082f),
            y(8.7978f),
            peakX(289.678f),
            y(10.5326f),
            peakX(294.437f),
            y(10.5326f)
        )
        path.cubicTo(
            x(305.241f),
            y(10.5326f),
            x(314f),
            y(19.2914f),
            x(314f),
            y(30.0959f)
        )
        path.lineTo(x(314f), y(170.671f))
        path.cubicTo(
            x(314f),
            y(185.03f),
            x(302.359f),
            y(196.671f),
            x(288f),
            y(196.671f)
        )
        path.lineTo(x(26f), y(196.671f))
        path.cubicTo(
            x(11.6406f),
            y(196.671f),
            x(0f),
            y(185.03f),
            x(0f),
            y(170.671f)
        )
        path.close()
    }

    /**
     * Traced clockwise from the top-left: a rounded 314×187 body with 26-unit corners. A
     * triangular pointer runs along the bottom edge from right to left, with its tip at y 198.
     */
    private fun buildDownCardPath(path: Path) {
        path.reset()
        path.moveTo(x(26f), y(0f))
        path.lineTo(x(288f), y(0f))
        path.cubicTo(x(302.359f), y(0f), x(314f), y(11.6406f), x(314f), y(26f))
        path.lineTo(x(314f), y(161f))
        path.cubicTo(x(314f), y(175.3594f), x(302.359f), y(187f), x(288f), y(187f))
        path.lineTo(peakX(286.078f), y(187f))
        // Tip at 273.578, with base points 12.5 units on either side.
        path.lineTo(peakX(273.578f), y(198f))
        path.lineTo(peakX(261.078f), y(187f))
        path.lineTo(x(26f), y(187f))
        path.cubicTo(x(11.6406f), y(187f), x(0f), y(175.3594f), x(0f), y(161f))
        path.lineTo(x(0f), y(26f))
        path.cubicTo(x(0f), y(11.6406f), x(11.6406f), y(0f), x(26f), y(0f))
        path.close()
    }

    private fun buildContent() {
        // The Up layout pushes each row down by 12–14 dp to clear the pointer strip above the
        // body.
        val titleTopDp = if (pointerDirection == ShareGuidePromptPointerDirection.Down) 20 else 34
        val bodyTopDp = if (pointerDirection == ShareGuidePromptPointerDirection.Down) 52 else 64
        val actionTopDp = if (pointerDirection == ShareGuidePromptPointerDirection.Down) 134 else 146

        addView(
            TextView(context).apply {
                text = context.getString(R.string.recording_share_guide_title)
                includeFontPadding = false
                setTextColor(Color.parseColor("#121212"))
                setFigmaTextSize(18f)
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
            },
            LayoutParams(LayoutParams.MATCH_PARENT, dp(24)).apply {
                leftMargin = dp(20)
                rightMargin = dp(20)
                topMargin = dp(titleTopDp)
            }
        )

        addView(
            TextView(context).apply {
                text = context.getString(R.string.recording_share_guide_body)
                includeFontPadding = false
                setTextColor(Color.parseColor("#80121212"))
                setFigmaTextSize(16f)
                // Adds 3 dp between lines; three lines at 16 sp must fit in the 72 dp box below.
                setLineSpacing(dp(3).toFloat(), 1f)
                maxLines = 3
            },
            LayoutParams(LayoutParams.MATCH_PARENT, dp(72)).apply {
                leftMargin = dp(20)
                rightMargin = dp(20)
                topMargin = dp(bodyTopDp)
            }
        )

        addView(
            TextView(context).apply {
                text = context.getString(R.string.recording_share_guide_primary)
                includeFontPadding = false
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setFigmaTextSize(16f)
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(Color.BLACK)
                    cornerRadius = dp(20).toFloat()
                }
                // Only notifies the caller; unlike close, sharing does not remove the card.
                setOnClickListener { onShareRequested?.invoke() }
            },
            LayoutParams(dp(97), dp(32)).apply {
                leftMargin = dp(20)
                topMargin = dp(actionTopDp)
            }
        )

        addView(
            TextView(context).apply {
                text = context.getString(R.string.recording_share_guide_close)
                includeFontPadding = false
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor("#80121212"))
                setFigmaTextSize(14f)
                // The callback runs before removal, so it still sees the card attached to its
                // parent.
                setOnClickListener {
                    onCloseRequested?.invoke()
                    dismiss()
                }
            },
            LayoutParams(dp(48), dp(40), Gravity.END).apply {
                rightMargin = dp(10)
                topMargin = dp(actionTopDp)
            }
        )
    }

    /**
     * Does nothing when the card is not attached.
     */
    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * Uses the measured width rather than the design width and leaves everything unchanged when
     * any width is still zero.
     */
    fun alignPeakToAnchor(anchorView: View, parentView: ViewGroup) {
        val next = peakAlignmentFor(
            parentView = parentView,
            anchorView = anchorView,
            cardWidthPx = width,
            density = density
        ) ?: return
        applyPeakAlignment(next)
    }

    private fun applyPeakAlignment(next: PeakAlignment) {
        // Moving the margin relays out the card, while the new offset changes only the path, so
        // both the outline and the drawing are invalidated.
        updateLeftMargin(next.leftMargin)
        peakOffsetPx = next.peakOffsetPx
        invalidateOutline()
        invalidate()
    }

    private fun updateLeftMargin(leftMargin: Int) {
        val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // Skipping an unchanged margin avoids reassigning layoutParams, which would request
        // another layout.
        if (params.leftMargin == leftMargin) return
        params.leftMargin = leftMargin
        layoutParams = params
    }

    /**
     * Truncates rather than rounds; for example, 20 dp at density 2.625 gives 52.5, which becomes
     * 52 px.
     */
    private fun dp(value: Int): Int = (value * density).toInt()
    private fun dp(value: Float): Float = value * density
    /**
     * Maps design units proportionally to the actual size; for example, at width 942 px, x(26) =
     * 942·26/314 = 78 px. The y() function does the same with the height against 198.
     */
    private fun x(valueDp: Float): Float = width * (valueDp / FIGMA_CARD_WIDTH_DP)
    private fun peakX(valueDp: Float): Float = x(valueDp) + peakOffsetPx
    private fun y(valueDp: Float): Float = height * (valueDp / FIGMA_CARD_HEIGHT_DP)
    private fun TextView.setFigmaTextSize(value: Float) {
        // COMPLEX_UNIT_DIP ignores the user's font scale, so text keeps its fixed size inside the
        // fixed-size card.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, value)
    }

    companion object {
        /**
         * Tag value used to find and replace a card already shown in the same parent.
         */
        private const val TAG_KEY = 1599186145
        private const val FIGMA_CARD_WIDTH_DP = 314f
        private const val FIGMA_CARD_HEIGHT_DP = 198f
        private const val FIGMA_SHAPE_HEIGHT_DP = 196.671f
        private const val FIGMA_CORNER_RADIUS_DP = 26f
        private const val FIGMA_POINTER_HEIGHT_DP = 11f
        private const val FIGMA_POINTER_HALF_WIDTH_DP = 12.5f
        private const val FIGMA_TOP_EDGE_Y_DP = 10.5326f
        private const val FIGMA_PEAK_CENTER_X_DP = 273.578f
        private const val CARD_SIDE_GUTTER_DP = 10

        fun showIn(
            parent: ViewGroup,
            topMarginDp: Int,
            peakAnchorView: View? = null,
            pointerDirection: ShareGuidePromptPointerDirection = ShareGuidePromptPointerDirection.Up,
            onShare: () -> Unit,
            onClose: () -> Unit
        ): ShareGuidePromptCardView {
            (parent.findViewWithTag<View>(TAG_KEY) as? ShareGuidePromptCardView)?.let { parent.removeView(it) }
            // Any earlier tagged card has just been removed, so at most one card per parent
            // carries this tag.
            val card = ShareGuidePromptCardView(parent.context, pointerDirection).apply {
                tag = TAG_KEY
                onShareRequested = onShare
                onCloseRequested = onClose
            }
            val density = parent.resources.displayMetrics.density
            // The card is not measured yet, so its width is taken from the design width, matching
            // layoutParamsFor.
            val cardWidthPx = (FIGMA_CARD_WIDTH_DP * density).toInt()
            val peakAlignment = peakAnchorView?.let { anchor ->
                peakAlignmentFor(
                    parentView = parent,
                    anchorView = anchor,
                    cardWidthPx = cardWidthPx,
                    density = density
                )
            }
            // Set before addView so the first draw already uses the shifted pointer.
            peakAlignment?.let { card.peakOffsetPx = it.peakOffsetPx }
            // An anchor was given but could not be measured yet, so the card is hidden rather than
            // shown at the default position.
            if (peakAnchorView != null && peakAlignment == null) {
                card.visibility = View.INVISIBLE
            }
            parent.addView(card, layoutParamsFor(parent, topMarginDp, peakAlignment?.leftMargin))
            if (peakAnchorView != null && peakAlignment == null) {
                if (card.isLaidOut && !card.isLayoutRequested) {
                    card.alignPeakToAnchor(peakAnchorView, parent)
                    card.visibility = View.VISIBLE
                } else {
                    // The listener removes itself, so alignment runs once, on the first layout
                    // after the card is added.
                    card.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            view.removeOnLayoutChangeListener(this)
                            card.alignPeakToAnchor(peakAnchorView, parent)
                            card.visibility = View.VISIBLE
                        }
                    })
                }
            }
            // Moves the card to the end of the parent's children so it draws above its siblings.
            card.bringToFront()
            return card
        }

        /**
         * For example, at density 3 the card is 942×594 px, and the default left margin is the 30
         * px gutter.
         */
        private fun layoutParamsFor(
            parent: ViewGroup,
            topMarginDp: Int,
            leftMarginPx: Int? = null
        ): ViewGroup.LayoutParams {
            val density = parent.resources.displayMetrics.density
            val cardWidthPx = (FIGMA_CARD_WIDTH_DP * density).toInt()
            val cardHeightPx = (FIGMA_CARD_HEIGHT_DP * density).toInt()
            val effectiveLeftMarginPx = leftMarginPx ?: (CARD_SIDE_GUTTER_DP * density).toInt()
            val topMarginPx = (topMarginDp * density).toInt()
            return when (parent) {
                is ConstraintLayout -> ConstraintLayout.LayoutParams(cardWidthPx, cardHeightPx).apply {
                    // ConstraintLayout applies margins only along a constraint, so the left and
                    // top edges are tied to the parent.
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    leftMargin = effectiveLeftMarginPx
                    topMargin = topMarginPx
                }
                is FrameLayout -> FrameLayout.LayoutParams(cardWidthPx, cardHeightPx).apply {
                    gravity = Gravity.TOP or Gravity.START
                    leftMargin = effectiveLeftMarginPx
                    topMargin = topMarginPx
                }
                else -> ViewGroup.MarginLayoutParams(cardWidthPx, cardHeightPx).apply {
                    leftMargin = effectiveLeftMarginPx
                    topMargin = topMarginPx
                }
            }
        }

        // Places the card so its peak sits over the anchor's content center; when the card is
        // clamped inside the side gutters, the remaining distance shifts the peak instead.
        private fun peakAlignmentFor(
            parentView: ViewGroup,
            anchorView: View,
            cardWidthPx: Int,
            density: Float
        ): PeakAlignment? {
            // Returns null while any view is unmeasured, which makes showIn defer alignment until
            // layout.
            if (parentView.width <= 0 || anchorView.width <= 0 || cardWidthPx <= 0) return null
            val parentLocation = IntArray(2)
            val anchorLocation = IntArray(2)
            parentView.getLocationInWindow(parentLocation)
            anchorView.getLocationInWindow(anchorLocation)
            // Centers on the content area; for example, a 100 px anchor with 10 px left and 30 px
            // right padding centers at 10 + 30 = 40.
            val availableAnchorWidth = anchorView.width - anchorView.paddingLeft - anchorView.paddingRight
            val anchorContentCenterX = if (availableAnchorWidth > 0) {
                anchorView.paddingLeft + (availableAnchorWidth / 2f)
            } else {
                anchorView.width / 2f
            }
            // Subtracting the two window positions gives the anchor's x relative to the parent.
            val anchorPeakXInParent = (anchorLocation[0] - parentLocation[0] + anchorContentCenterX)
            val peakCenterInCard = cardWidthPx * (FIGMA_PEAK_CENTER_X_DP / FIGMA_CARD_WIDTH_DP)
            val desiredLeft = anchorPeakXInParent - peakCenterInCard
            val minLeft = CARD_SIDE_GUTTER_DP * density
            // coerceAtLeast keeps maxLeft ≥ minLeft, so coerceIn does not throw when the parent is
            // narrower than the card plus both gutters.
            val maxLeft = (parentView.width - cardWidthPx - (CARD_SIDE_GUTTER_DP * density)).coerceAtLeast(minLeft)
            val clampedLeft = desiredLeft.coerceIn(minLeft, maxLeft)
            return PeakAlignment(
                leftMargin = clampedLeft.roundToInt(),
                peakOffsetPx = anchorPeakXInParent - clampedLeft - peakCenterInCard
            )
        }
    }

    private data class PeakAlignment(
        val leftMargin: Int,
        val peakOffsetPx: Float
    )
}
