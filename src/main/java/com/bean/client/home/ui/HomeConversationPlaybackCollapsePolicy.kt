package com.bean.client.home.ui

/**
 * Decides when an expanded conversation playback should collapse: on a touch outside it, or once
 * accumulated scrolling reaches a positive threshold. Nothing collapses while no record id is
 * expanded.
 */
object HomeConversationPlaybackCollapsePolicy {
    fun shouldCollapseOnOutsideTouch(
        expandedRecordId: String?,
        touchInsidePlayback: Boolean,
    ): Boolean = !expandedRecordId.isNullOrBlank() && !touchInsidePlayback

    fun shouldCollapseAfterScrollDistance(
        expandedRecordId: String?,
        accumulatedScrollPx: Int,
        thresholdPx: Int,
    ): Boolean = !expandedRecordId.isNullOrBlank() && thresholdPx > 0 && accumulatedScrollPx >= thresholdPx
}
