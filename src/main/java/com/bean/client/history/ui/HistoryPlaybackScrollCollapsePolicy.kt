/*
 * Decides when an expanded playback panel in the history list should collapse, either on a plain
 * tap outside it or on a quick leftward swipe. Both checks require a non-blank expanded record id.
 * The dp constants are not read here, and the swipe check takes its thresholds in pixels from the
 * caller.
 */
package com.bean.client.history.ui

internal object HistoryPlaybackScrollCollapsePolicy {
    const val FAST_LEFT_SWIPE_DISTANCE_DP = 48
    const val FAST_LEFT_SWIPE_MAX_VERTICAL_DRIFT_DP = 36
    const val FAST_LEFT_SWIPE_VELOCITY_DP_PER_SECOND = 520

    fun shouldCollapseAfterOutsideTap(
        expandedRecordId: String?,
        touchInsidePlayback: Boolean,
        movedBeyondTouchSlop: Boolean
    ): Boolean {
        // A touch that moved past touch slop counts as a drag, not a tap, and does not collapse
        // the panel.
        return !expandedRecordId.isNullOrBlank() &&
            !touchInsidePlayback &&
            !movedBeyondTouchSlop
    }

    fun shouldCollapseAfterFastRightToLeftSwipe(
        expandedRecordId: String?,
        deltaX: Float,
        deltaY: Float,
        elapsedMs: Long,
        minDistancePx: Int,
        maxVerticalDriftPx: Int,
        minVelocityPxPerSecond: Int
    ): Boolean {
        return !expandedRecordId.isNullOrBlank() &&
            isFastRightToLeftSwipe(
                deltaX = deltaX,
                deltaY = deltaY,
                elapsedMs = elapsedMs,
                minDistancePx = minDistancePx,
                maxVerticalDriftPx = maxVerticalDriftPx,
                minVelocityPxPerSecond = minVelocityPxPerSecond
            )
    }

    fun isFastRightToLeftSwipe(
        deltaX: Float,
        deltaY: Float,
        elapsedMs: Long,
        minDistancePx: Int,
        maxVerticalDriftPx: Int,
        minVelocityPxPerSecond: Int
    ): Boolean {
        // A non-positive duration, distance or velocity threshold, or a negative drift limit,
        // rejects the gesture, which also avoids dividing by zero.
        if (elapsedMs <= 0L || minDistancePx <= 0 || maxVerticalDriftPx < 0 || minVelocityPxPerSecond <= 0) {
            return false
        }
        // deltaX is negative for leftward movement, so negating it gives a positive distance.
        val leftDistance = -deltaX
        if (leftDistance < minDistancePx || kotlin.math.abs(deltaY) > maxVerticalDriftPx) {
            return false
        }
        // Example: deltaX -60 over 100 ms gives 600 px per second, which passes a 520 threshold.
        val velocity = leftDistance * 1_000f / elapsedMs.toFloat()
        return velocity >= minVelocityPxPerSecond
    }
}
