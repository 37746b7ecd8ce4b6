/*
 * Outcomes for a finished recording: wait until an anonymous bind ends, or open its detail.
 */
package com.bean.client.ui.main

internal enum class MainShellRecordingCompletionAction {
    WAIT_FOR_BIND,
    OPEN_DETAIL
}
