/*
 * Pure decision rules for a press-and-hold voice search: a 300 ms hold, a cancel distance,
 * commit-on-release, and a login prompt when no session is stored.
 */
package com.bean.client.history.ui

object HistoryVoiceSearchGesturePolicy {
    const val LONG_PRESS_DURATION_MS: Long = 300L
    const val CANCEL_DISTANCE_DP: Int = 48

    fun isCancellationDrag(
        downRawY: Float,
        currentRawY: Float,
        thresholdPx: Float,
    ): Boolean {
        // Y grows downward, so only an upward move past thresholdPx cancels; for example, down
        // 500, current 440 and threshold 50 give -60 < -50.
        return currentRawY - downRawY < -thresholdPx
    }

    fun shouldCommit(
        released: Boolean,
        cancelling: Boolean,
    ): Boolean {
        return released && !cancelling
    }

    fun shouldPromptLogin(hasStoredLoginSession: Boolean): Boolean {
        return !hasStoredLoginSession
    }
}
