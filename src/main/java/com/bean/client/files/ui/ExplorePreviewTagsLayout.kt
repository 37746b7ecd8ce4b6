/*
 * Lays out visible children left to right in rows, starting a new row when the next child plus
 * spacing would pass the content width. onMeasure and onLayout apply the same wrapping rule to the
 * same children in the same order, so the rows that are measured are the rows that are placed.
 * Both passes skip GONE children through forEachVisibleChild. The layout-params overrides keep
 * every child's params a MarginLayoutParams, which the casts in both passes rely on.
 */
package com.bean.client.files.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class ExplorePreviewTagsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * Six dp rounded to the nearest pixel: at density 2.625, 15.75 + 0.5 = 16.25 truncates to 16
     * px.
     */
    private val horizontalSpacingPx = (6f * context.resources.displayMetrics.density + 0.5f).toInt()
    private val verticalSpacingPx = (6f * context.resources.displayMetrics.density + 0.5f).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val availableWidth = when (widthMode) {
            // An unspecified width means no limit, so every child stays on the first row.
            MeasureSpec.UNSPECIFIED -> Int.MAX_VALUE
            else -> (widthSize - paddingLeft - paddingRight).coerceAtLeast(0)
        }

        var lineWidth = 0
        var lineHeight = 0
        var maxWidth = paddingLeft + paddingRight
        var totalHeight = paddingTop + paddingBottom
        var childAddedToLine = false

        // Each child is measured against the parent's width spec less padding and its own margins,
        // so no child is offered more than the content width.
        forEachVisibleChild { child ->
            measureChildWithMargins(
                child,
                widthMeasureSpec,
                paddingLeft + paddingRight,
                heightMeasureSpec,
                paddingTop + paddingBottom
            )
            val params = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + params.leftMargin + params.rightMargin
            val childHeight = child.measuredHeight + params.topMargin + params.bottomMargin
            // Example with 100 px available and 6 px spacing: widths 40 and 40 give 40 + 6 + 40 =
            // 86 and share a row, while a third child of 30 would make 122, so it starts a new row
            // of width 30.
            val nextLineWidth = if (childAddedToLine) lineWidth + horizontalSpacingPx + childWidth else childWidth
            // The first child on a row never wraps, even when it is wider than the available
            // width, so no row is left empty.
            if (childAddedToLine && nextLineWidth > availableWidth) {
                maxWidth = maxOf(maxWidth, lineWidth + paddingLeft + paddingRight)
                // Closing a row adds its tallest child plus the row spacing, so no spacing follows
                // the last row.
                totalHeight += lineHeight + verticalSpacingPx
                lineWidth = childWidth
                lineHeight = childHeight
                childAddedToLine = true
            } else {
                lineWidth = nextLineWidth
                lineHeight = maxOf(lineHeight, childHeight)
                childAddedToLine = true
            }
        }

        // The last open row is closed only here; with no visible children the size stays at the
        // padding alone.
        if (childAddedToLine) {
            maxWidth = maxOf(maxWidth, lineWidth + paddingLeft + paddingRight)
            totalHeight += lineHeight
        }

        setMeasuredDimension(
            resolveSize(maxWidth, widthMeasureSpec),
            resolveSize(totalHeight, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The right limit is relative to this view's own left edge and is never less than
        // paddingLeft.
        val maxRight = (right - left - paddingRight).coerceAtLeast(paddingLeft)
        var cursorX = paddingLeft
        var cursorY = paddingTop
        var lineHeight = 0
        var childAddedToLine = false

        forEachVisibleChild { child ->
            val params = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + params.leftMargin + params.rightMargin
            val childHeight = child.measuredHeight + params.topMargin + params.bottomMargin
            val extraSpacing = if (childAddedToLine) horizontalSpacingPx else 0
            // cursorX minus paddingLeft equals the measure pass's lineWidth, so this check agrees
            // with onMeasure whenever the final width matches the measured content width.
            if (childAddedToLine && cursorX + childWidth + extraSpacing > maxRight) {
                cursorX = paddingLeft
                cursorY += lineHeight + verticalSpacingPx
                lineHeight = 0
                // Resetting the flag keeps the wrapped child from getting leading spacing.
                childAddedToLine = false
            }
            if (childAddedToLine) {
                cursorX += horizontalSpacingPx
            }
            val childLeft = cursorX + params.leftMargin
            val childTop = cursorY + params.topMargin
            child.layout(
                childLeft,
                childTop,
                childLeft + child.measuredWidth,
                childTop + child.measuredHeight
            )
            // Moving past the right margin makes the next child's spacing start from this child's
            // outer edge.
            cursorX = childLeft + child.measuredWidth + params.rightMargin
            lineHeight = maxOf(lineHeight, childHeight)
            childAddedToLine = true
        }
    }

    override fun generateDefaultLayoutParams(): MarginLayoutParams = MarginLayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT
    )

    override fun generateLayoutParams(attrs: AttributeSet?): MarginLayoutParams =
        MarginLayoutParams(context, attrs)

    /**
     * Copies the margins from MarginLayoutParams, copies only width and height from other params,
     * and gives wrap-content defaults for null.
     */
    override fun generateLayoutParams(p: LayoutParams?): MarginLayoutParams = when (p) {
        is MarginLayoutParams -> MarginLayoutParams(p)
        null -> generateDefaultLayoutParams()
        else -> MarginLayoutParams(p)
    }

    /**
     * Rejecting other params makes addView convert them through generateLayoutParams, which keeps
     * the casts in onMeasure and onLayout valid.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    private inline fun forEachVisibleChild(block: (View) -> Unit) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility != View.GONE) {
                block(child)
            }
        }
    }
}
