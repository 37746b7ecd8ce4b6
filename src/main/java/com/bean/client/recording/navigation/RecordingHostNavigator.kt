/*
 * Declares a single-abstract-method navigator, so a lambda can implement it, that returns an
 * optional Intent; the four-argument overload drops returnToCustomerResultId and delegates unless
 * an implementation overrides it.
 */
package com.bean.client.recording.navigation

import android.app.Activity
import android.content.Intent

fun interface RecordingHostNavigator {
    fun maybeExitToMainIntent(
        activity: Activity,
        fromRecordingEnd: Boolean,
        returnToMainTabIndex: Int?
    ): Intent?
    fun maybeExitToMainIntent(
        activity: Activity,
        fromRecordingEnd: Boolean,
        returnToMainTabIndex: Int?,
        returnToCustomerResultId: String?
    ): Intent? = maybeExitToMainIntent(activity, fromRecordingEnd, returnToMainTabIndex)
}
