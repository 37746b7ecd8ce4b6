/*
 * Measures and places the visible children in wrapping rows. Each child goes to the right of the
 * one before it until its width plus margins would pass the content width; then a new row starts
 * below the tallest child of the previous row. onMeasure and onLayout walk the children in the
 * same order with the same wrap test, so the rows placed match the height that was measured, and
 * children set to GONE are skipped by both. Children always carry MarginLayoutParams, which the
 * params overrides enforce.
 */
package com.bean.client.history.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays the record card's tag chips out left to right, starting a new line when the next chip does
 * not fit.
 */
class HistoryTagWrapLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no width limit the row never wraps, so every child sits on a single line.
        val available = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            Int.MAX_VALUE
        } else {
            MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        }
        var lineWidth = 0
        var lineHeight = 0
        var usedHeight = 0
        var widest = 0
        forEachVisibleChild { child, params ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val childWidth = child.measuredWidth + params.leftMargin + params.rightMargin
            val childHeight = child.measuredHeight + params.topMargin + params.bottomMargin
            // The lineWidth > 0 test gives a child wider than the whole row a row of its own, so
            // no empty row is left before it. Example: with 300 available and chips 120, 120 and
            // 100 wide, the third makes 340 > 300, so it starts the second row and widest stays
            // 240.
            if (lineWidth > 0 && lineWidth + childWidth > available) {
                usedHeight += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += childWidth
            lineHeight = max(lineHeight, childHeight)
            widest = max(widest, lineWidth)
        }
        // The height is the finished rows plus the last row, which is still open. resolveSize then
        // fits both sizes to the parent's spec.
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(usedHeight + lineHeight + paddingTop + paddingBottom, heightMeasureSpec),
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val right = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        forEachVisibleChild { child, params ->
            val childWidth = child.measuredWidth + params.leftMargin + params.rightMargin
            // This is the same wrap rule as onMeasure, written as x - paddingLeft + childWidth
            // compared against the width inside the padding.
            if (x > paddingLeft && x + childWidth > right) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            val left = x + params.leftMargin
            val top = y + params.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += childWidth
            lineHeight = max(lineHeight, child.measuredHeight + params.topMargin + params.bottomMargin)
        }
    }

    private inline fun forEachVisibleChild(action: (View, MarginLayoutParams) -> Unit) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            // The cast holds because checkLayoutParams accepts only MarginLayoutParams, so
            // ViewGroup converts any other params through generateLayoutParams when a child is
            // added.
            if (child.visibility != View.GONE) action(child, child.layoutParams as MarginLayoutParams)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
