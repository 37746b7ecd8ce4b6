/*
 * Runs a loop that, while the scope is active, checks the view model's current state and, when
 * polling is needed, counts the tick, logs it and refreshes active pipelines.
 */
package com.bean.client.recording.ui

import androidx.media3.common.util.UnstableApi
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@UnstableApi
internal suspend fun RecordingDetailActivity.pollRecordingDetail(scope: CoroutineScope) {
        // Every 3.5 s, refresh active pipelines while the current state still needs polling.
        while (scope.isActive) {
            // Because the wait comes first, the first refresh happens 3.5 s after the loop starts,
            // never at once.
            delay(3500)
            if (shouldPoll(viewModel.state.value)) {
                // The counter rises only on ticks that actually poll.
                detailPollCount++
                RecordingDiagnosticLogger.i(
                    "RecordingDetailDiag",
                    "event=poll_tick recordId=${safeRid(recordId)} ${pollSnapshot(viewModel.state.value)}"
                )
                viewModel.refreshActivePipelines()
            }
        }
}
