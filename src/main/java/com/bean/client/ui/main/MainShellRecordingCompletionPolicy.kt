/*
 * Decides whether a finished recording's detail request opens now or waits for an anonymous bind.
 */
package com.bean.client.ui.main

internal object MainShellRecordingCompletionPolicy {
    fun actionFor(
        anonymousBindRequired: Boolean,
        anonymousBindInProgress: Boolean
    ): MainShellRecordingCompletionAction {
        // It waits only when the bind is both required and still running, so required=true with
        // inProgress=false opens the detail at once.
        return if (anonymousBindRequired && anonymousBindInProgress) {
            MainShellRecordingCompletionAction.WAIT_FOR_BIND
        } else {
            MainShellRecordingCompletionAction.OPEN_DETAIL
        }
    }
}
