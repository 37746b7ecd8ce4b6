/*
 * Private view helpers: a filled rectangle drawable with rounded corners, and a dp-to-pixel
 * conversion that multiplies by display density and truncates the result.
 */
package com.bean.client.recording.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable

private fun roundedRectDrawable(color: Int, radius: Float): GradientDrawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = radius
        setColor(color)
    }
}

private fun Context.dp(value: Int): Int = (resources.displayMetrics.density * value).toInt()
