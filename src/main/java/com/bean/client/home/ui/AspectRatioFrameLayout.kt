/*
 * Sizes a FrameLayout from the width it is given. With a positive aspect ratio, the height becomes
 * width divided by the ratio. Otherwise a positive fallback height is forced, and failing both,
 * normal FrameLayout measuring applies.
 */
package com.bean.client.home.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.roundToInt

open class AspectRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    var aspectRatio: Double? = null
        set(value) {
            // Zero or negative ratios are stored as null, so onMeasure treats them the same as
            // having no ratio.
            field = value?.takeIf { it > 0.0 }
            requestLayout()
        }

    var fallbackHeightPx: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val ratio = aspectRatio
        if (width > 0 && ratio != null) {
            // For example, width 1080 and ratio 1.5 give height 720; coerceAtLeast(1) keeps a very
            // large ratio from producing zero height.
            val height = (width / ratio).roundToInt().coerceAtLeast(1)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
            )
            return
        }
        // The fallback forces only the height and passes the incoming width spec through
        // unchanged.
        if (fallbackHeightPx > 0) {
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(fallbackHeightPx, MeasureSpec.EXACTLY),
            )
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
