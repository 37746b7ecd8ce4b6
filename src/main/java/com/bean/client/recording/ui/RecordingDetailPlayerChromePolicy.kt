/*
 * Maps tab, manual-scroll and user-collapse state to one player chrome mode.
 */
package com.bean.client.recording.ui

internal object RecordingDetailPlayerChromePolicy {
    fun resolve(
        originalTab: Boolean,
        manualScrollActive: Boolean,
        collapsedByUser: Boolean,
    ): RecordingDetailPlayerChromeMode {
        // Order matters: a manual scroll on the original tab retracts whatever collapsedByUser
        // says, and any other tab always gets MINI.
        return when {
            originalTab && manualScrollActive -> RecordingDetailPlayerChromeMode.RETRACTED
            originalTab && !collapsedByUser -> RecordingDetailPlayerChromeMode.EXPANDED
            else -> RecordingDetailPlayerChromeMode.MINI
        }
    }
}
