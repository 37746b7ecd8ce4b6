/*
 * A custom View that draws a fixed waveform of rounded bars in one colour, centred vertically. The
 * bar heights come from the built-in amplitude table, so the view shows the same shape whatever it
 * is attached to.
 */
package com.bean.client.history.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

class RecycleWaveformView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(133, 120, 255)
        style = Paint.Style.FILL
    }
    /**
     * Each value is a bar height as a fraction of the view height. There is one bar per entry, 27
     * in all.
     */
    private val amplitudes = floatArrayOf(
        0.38f, 0.52f, 0.66f, 0.88f, 0.62f, 0.68f, 0.84f, 0.70f,
        0.58f, 0.50f, 0.64f, 0.74f, 0.61f, 0.42f, 0.56f, 0.66f,
        0.78f, 0.62f, 0.68f, 0.52f, 0.36f, 0.48f, 0.64f, 0.76f,
        0.59f, 0.50f, 0.62f
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0) return
        // The bar is 1dp wide with a 2dp gap, floored at 1px and 2px. At density 3 that gives a
        // 3px bar and a 9px step, so all 27 bars need about 243px. Once x passes the width, the
        // remaining bars are skipped, and a bar that starts just inside the width can be clipped.
        val barWidth = max(1f, 1f * resources.displayMetrics.density)
        val spacing = max(2f, 2f * resources.displayMetrics.density)
        val centerY = height / 2f
        val maxHeight = height.toFloat()
        var x = 0f
        for (amplitude in amplitudes) {
            if (x > width) break
            // A bar is never shorter than 3px in total. For example, 0.5 on a 40px-high view gives
            // a 20px bar from y=10 to y=30. The corner radius equals the bar width, so the ends
            // are fully rounded.
            val halfHeight = max(3f, amplitude * maxHeight) / 2f
            canvas.drawRoundRect(x, centerY - halfHeight, x + barWidth, centerY + halfHeight, barWidth, barWidth, paint)
            x += barWidth + spacing
        }
    }
}
