package com.bean.client.recording.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each job is launched separately, so one long-suspending job never delays the others.
 */
internal fun RecordingDetailActivity.onCreateJobs(scope: CoroutineScope) {
    scope.launch { onCreateJob1() }
    scope.launch { onCreateJob2() }
    scope.launch { onCreateJob3() }
    scope.launch { onCreateJob4() }
    scope.launch { onCreateJob5() }
}
