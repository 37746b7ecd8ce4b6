/*
 * Classifies drag offsets into directions and decides when a drag may begin paging; both gesture
 * layouts call it with offsets measured from the down point.
 */
package com.bean.client.home.ui

import kotlin.math.abs

object HomeTemplatePagerGesturePolicy {
    const val DIRECTION_DOMINANCE_RATIO = 2f

    fun directionFor(
        deltaX: Float,
        deltaY: Float,
        touchSlopPx: Int
    ): HomeTemplateGestureDirection {
        val horizontalDistance = abs(deltaX)
        val verticalDistance = abs(deltaY)
        val slop = touchSlopPx.coerceAtLeast(0).toFloat()
        // Stays undecided while both axes are inside the slop; a negative slop counts as 0.
        if (horizontalDistance <= slop && verticalDistance <= slop) {
            return HomeTemplateGestureDirection.UNDECIDED
        }
        // Horizontal only when it is more than twice the vertical travel: dx 50, dy 20 is
        // horizontal, while dx 50, dy 30 is vertical, as is any diagonal.
        return if (horizontalDistance > verticalDistance * DIRECTION_DOMINANCE_RATIO) {
            HomeTemplateGestureDirection.HORIZONTAL
        } else {
            HomeTemplateGestureDirection.VERTICAL
        }
    }

    /**
     * Horizontal paging needs a dominant horizontal direction and at least
     * [minimumDistancePx] of horizontal travel.
     */
    fun canStartHorizontalPaging(
        deltaX: Float,
        deltaY: Float,
        touchSlopPx: Int,
        minimumDistancePx: Float
    ): Boolean =
        directionFor(deltaX, deltaY, touchSlopPx) == HomeTemplateGestureDirection.HORIZONTAL &&
            abs(deltaX) >= minimumDistancePx.coerceAtLeast(0f)
}
