/*
 * Geometry rules for the notification tap guard and pass-through layouts: how far a finger may
 * travel before a tap is given up, and whether a screen point falls inside a view.
 */
package com.bean.client.home.ui

import kotlin.math.abs
import kotlin.math.roundToInt

object HomeNotificationTapGuardPolicy {
    const val SYSTEM_TOUCH_SLOP_MULTIPLIER = 2
    const val MIN_RELEASE_DISTANCE_DP = 16

    /**
     * Takes the larger of twice the touch slop and 16dp, and never less than 1px; for example, a
     * slop of 8 at density 2.75 gives max(16, 44) = 44.
     */
    internal fun releaseDistancePx(systemTouchSlopPx: Int, density: Float): Int {
        val resolvedTouchSlop = systemTouchSlopPx.coerceAtLeast(0)
        val minReleaseDistancePx = (MIN_RELEASE_DISTANCE_DP * density.coerceAtLeast(0f)).roundToInt()
        return maxOf(
            resolvedTouchSlop * SYSTEM_TOUCH_SLOP_MULTIPLIER,
            minReleaseDistancePx
        ).coerceAtLeast(1)
    }

    internal fun movedBeyondReleaseDistance(
        downRawX: Float,
        downRawY: Float,
        currentRawX: Float,
        currentRawY: Float,
        releaseDistancePx: Int
    ): Boolean {
        val deltaX = abs(currentRawX - downRawX)
        val deltaY = abs(currentRawY - downRawY)
        // Each axis is checked on its own, so with a 44px limit a diagonal move of 40 by 40 stays
        // within range.
        return deltaX > releaseDistancePx || deltaY > releaseDistancePx
    }

    internal fun isPointInsideTarget(
        rawX: Float,
        rawY: Float,
        targetLeft: Int,
        targetTop: Int,
        targetWidth: Int,
        targetHeight: Int
    ): Boolean {
        return rawX >= targetLeft &&
            rawX < targetLeft + targetWidth &&
            rawY >= targetTop &&
            rawY < targetTop + targetHeight
    }
}
