/*
 * Shows the login prompt only to a user with no login session whose lifecycle stage, trimmed and
 * upper-cased, is S0; a null state never matches.
 */
package com.bean.client.home.ui

import com.bean.client.home.domain.HomeLifecycleState

object HomeRecordingDetailRoutePolicy {
    fun loginPromptVisible(
        lifecycleState: HomeLifecycleState?,
        hasLoginSession: Boolean
    ): Boolean {
        val stage = lifecycleState?.stage?.trim()?.uppercase().orEmpty()
        return !hasLoginSession && stage == "S0"
    }
}
