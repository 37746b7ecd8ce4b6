/*
 * Shows short messages as toasts that use a custom rounded text view placed below the status bar.
 * One toast is tracked in currentToast, and each makeText cancels it first, so a new message
 * replaces the old one instead of queueing behind it. A delayed callback clears the reference
 * after the expected display time, while cancel() clears it at once. Every show overload ends in
 * makeText(context, text, duration).
 */
package com.bean.client.shell.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import kotlin.math.max

internal object BeanToast {
    const val LENGTH_SHORT = Toast.LENGTH_SHORT

    const val LENGTH_LONG = Toast.LENGTH_LONG

    private var currentToast: Toast? = null

    fun makeText(context: Context, resId: Int, duration: Int): Toast =
        makeText(context, context.getText(resId), duration)

    fun makeText(context: Context, text: CharSequence?, duration: Int): Toast {
        currentToast?.cancel()
        val toast = Toast(context)
        toast.duration = duration
        // A null text shows an empty popover.
        val view = createPopoverView(context, text ?: "")
        toast.view = view
        // The toast sits at top centre, offset by the status bar height plus 32 dp. A 24 dp status
        // bar at density 3 gives 72 + 96 = 168 px.
        toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, topOffsetPx(context))
        currentToast = toast
        // Forget the toast once it has been displayed, unless a newer one replaced it.
        view.postDelayed({
            if (currentToast === toast) {
                currentToast = null
            }
        }, displayDurationMs(duration))
        return toast
    }

    fun show(context: Context, resId: Int, duration: Int = LENGTH_SHORT) {
        makeText(context, resId, duration).show()
    }

    fun show(context: Context, text: CharSequence?, duration: Int = LENGTH_SHORT) {
        makeText(context, text, duration).show()
    }

    fun cancel() {
        currentToast?.cancel()
        currentToast = null
    }

    fun show(anchor: View, resId: Int, duration: Int = LENGTH_SHORT) {
        show(anchor.context, resId, duration)
    }

    fun show(anchor: View, text: CharSequence?, duration: Int = LENGTH_SHORT) {
        show(anchor.context, text, duration)
    }

    private fun createPopoverView(context: Context, message: CharSequence): TextView {
        val horizontalPadding = dp(context, 20)
        val verticalPadding = dp(context, 8)
        // The text may use the screen width minus 48 dp, but never less than 120 dp. A 1080 px
        // screen at density 3 gives 1080 - 144 = 936 px.
        val maxTextWidth = max(
            dp(context, 120),
            context.resources.displayMetrics.widthPixels - dp(context, 48)
        )
        return TextView(context).apply {
            text = message
            setTextColor(Color.WHITE)
            textSize = 14f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            gravity = Gravity.CENTER
            includeFontPadding = false
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(0f, 1f)
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            minHeight = dp(context, 36)
            maxWidth = maxTextWidth
            elevation = dp(context, 10).toFloat()
            outlineAmbientShadowColor = 0x1A000000
            outlineSpotShadowColor = 0x1A000000
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            applyFrostedGlassPopoverBackground(dp(context, 38).toFloat())
        }
    }

    private fun topOffsetPx(context: Context): Int = statusBarHeightPx(context) + dp(context, 32)

    private fun statusBarHeightPx(context: Context): Int {
        // Looks up the platform status bar dimension by name; if it is missing, the offset is 32
        // dp alone.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * Truncates toward zero, so 1 dp at density 1.5 gives 1 px.
     */
    private fun dp(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.density).toInt()

    /**
     * Any duration other than LENGTH_LONG, including custom values, uses the short delay.
     */
    private fun displayDurationMs(duration: Int): Long = when (duration) {
        Toast.LENGTH_LONG -> 3_750L
        else -> 2_250L
    }
}
