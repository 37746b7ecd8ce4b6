/*
 * Starts five activity jobs, each in its own coroutine of the given scope, so they run
 * concurrently.
 */
package com.bean.client.recording.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun RecordingDetailActivity.onCreateJobs(scope: CoroutineScope) {
    scope.launch { collectRecordingStateJob() }
    scope.launch { pollRecordingDetailJob() }
    scope.launch { tickPlayerUiJob() }
    scope.launch { tickStreamingPlaceholdersJob() }
    scope.launch { collectPushEventsJob() }
}
