/*
 * Makes the voice search gesture decisions. Screen Y grows downward, so only an upward drag beyond
 * the threshold cancels; release commits unless cancelling; no stored session prompts login.
 */
package com.bean.client.me.ui

internal object PersonalLexiconVoiceSearchGesturePolicy {
    const val CANCEL_DISTANCE_DP: Int = 48
    const val LONG_PRESS_DURATION_MS: Long = 300L

    fun isCancellationDrag(downRawY: Float, currentRawY: Float, thresholdPx: Float): Boolean {
        return currentRawY - downRawY < -thresholdPx
    }

    fun shouldCommit(released: Boolean, cancelling: Boolean): Boolean {
        return released && !cancelling
    }

    fun shouldPromptLogin(hasStoredLoginSession: Boolean): Boolean {
        return !hasStoredLoginSession
    }
}
