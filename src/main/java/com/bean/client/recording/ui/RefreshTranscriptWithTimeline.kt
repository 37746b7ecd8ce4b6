package com.bean.client.recording.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Loads the timeline in parallel while the transcript is fetched, then waits for both.
internal suspend fun CoroutineScope.refreshTranscriptWithTimeline(
    viewModel: RecordingDetailViewModel,
    recordingId: String
) {
    val timelineJob = async {
        viewModel.fetchTimelineFromStart(recordingId)
    }
    viewModel.fetchTranscriptFromStart(recordingId)
    // Awaiting only after the transcript fetch lets both loads run together; the function returns
    // once both finish.
    timelineJob.await()
}
