package com.bean.client.recording.ui

/**
 * Returns only after the timeline fetch returns, so callers can sequence on it.
 */
private suspend fun RecordingDetailViewModel.loadInitialSpeakerTimelineJob() {
    fetchSpeakerTimelineInternal(recordId)
}
