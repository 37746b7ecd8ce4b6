/*
 * Shrinks a TextView's text size once, after the observed view's next layout, so that the text as
 * one measured run fits the laid-out width.
 */
package com.bean.client.home.ui

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import kotlin.ranges.coerceAtLeast

private class ConversationCardLayoutListener(
    private val textView: TextView,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Detaching first makes this a one-shot listener, so the resize below runs for this layout
        // change only.
        view.removeOnLayoutChangeListener(this)
        val availableWidth = textView.width
        // A view not yet laid out skips the resize entirely, and because the listener is already
        // removed there is no retry.
        if (availableWidth <= 0) {
            return
        }
        val measuredWidth = textView.paint.measureText(textView.text?.toString().orEmpty())
        // Scaling is proportional, so text measuring 300px in a 200px view at 30px becomes 30 *
        // 200 / 300 = 20px.
        if (measuredWidth > availableWidth) {
            // Shrink the text to fit the width, but not below 10sp.
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (textView.textSize * availableWidth / measuredWidth)
                    .coerceAtLeast(textView.resources.displayMetrics.scaledDensity * 10f),
            )
        }
    }
}
