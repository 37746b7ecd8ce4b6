/*
 * Adds bottom-sheet drag handling to a view. A single touch listener is set on both the handle and
 * the sheet, so a gesture that starts on either one drives the same state.
 * resetDraggableBottomSheet undoes any drag: it clears animations, translation and scale, then
 * restores the collapsed height.
 */
package com.bean.client.shell.ui

import android.view.View
import kotlin.math.roundToInt

/**
 * Installs drag-to-resize and drag-to-dismiss handling for a frosted bottom sheet.
 */
fun View.installDraggableBottomSheet(
    dragHandle: View,
    container: View,
    scrim: View? = null,
    gripAreaHeightPx: Int = dp(56),
    maxTopMarginPx: Int = dp(12),
    hiddenExtraPx: Int = dp(28),
    onDismiss: () -> Unit,
) {
    val touchListener = DraggableBottomSheetTouchListener(
        sheet = this,
        dragHandle = dragHandle,
        container = container,
        scrim = scrim,
        gripAreaHeightPx = gripAreaHeightPx,
        maxTopMarginPx = maxTopMarginPx,
        hiddenExtraPx = hiddenExtraPx,
        onDismiss = onDismiss,
    )
    dragHandle.setOnTouchListener(touchListener)
    // The sheet itself reacts only to touches that land within the grip area at its top.
    setOnTouchListener(touchListener)
}

fun View.resetDraggableBottomSheet(collapsedHeightPx: Int) {
    animate().cancel()
    clearAnimation()
    translationY = 0f
    scaleX = 1f
    scaleY = 1f
    updateSheetHeight(collapsedHeightPx)
    refreshFrostedGlassBackground()
}

internal fun View.updateSheetHeight(heightPx: Int) {
    val params = layoutParams ?: return
    // Skips reassigning layoutParams when the height is unchanged, which avoids an extra layout
    // request on every drag frame.
    if (params.height == heightPx) return
    params.height = heightPx
    layoutParams = params
}

private fun View.dp(value: Int) = (value * resources.displayMetrics.density).roundToInt()
