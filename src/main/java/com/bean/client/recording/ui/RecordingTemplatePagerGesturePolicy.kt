/*
 * Pure classification rules used by the gate layout. A gesture is UNDECIDED while both axes stay
 * within the touch slop. After that it is HORIZONTAL only when x travel exceeds y travel by
 * DIRECTION_DOMINANCE_RATIO, and VERTICAL otherwise.
 */
package com.bean.client.recording.ui

import kotlin.math.abs

internal object RecordingTemplatePagerGesturePolicy {
    const val DIRECTION_DOMINANCE_RATIO = 2.5f

    fun directionFor(
        deltaX: Float,
        deltaY: Float,
        touchSlopPx: Int,
    ): RecordingTemplateGestureDirection {
        val absoluteX = abs(deltaX)
        val absoluteY = abs(deltaY)
        // A negative slop is treated as zero.
        val threshold = touchSlopPx.coerceAtLeast(0).toFloat()
        if (absoluteX <= threshold && absoluteY <= threshold) {
            return RecordingTemplateGestureDirection.UNDECIDED
        }
        // With dx 100 and dy 30 the test is 100 > 75, so the gesture is horizontal; with dy 50 it
        // is 100 < 125, so vertical. Diagonal moves therefore count as vertical.
        return if (absoluteX > absoluteY * DIRECTION_DOMINANCE_RATIO) {
            RecordingTemplateGestureDirection.HORIZONTAL
        } else {
            RecordingTemplateGestureDirection.VERTICAL
        }
    }

    fun canStartHorizontalPaging(
        deltaX: Float,
        deltaY: Float,
        touchSlopPx: Int,
        minimumDistancePx: Float,
    ): Boolean {
        // A negative minimum distance is treated as zero.
        return directionFor(deltaX, deltaY, touchSlopPx) == RecordingTemplateGestureDirection.HORIZONTAL &&
            abs(deltaX) >= minimumDistancePx.coerceAtLeast(0f)
    }
}
