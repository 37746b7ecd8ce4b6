/*
 * Suspends while fetchSpeakerTimelineInternal runs, passing this view model's recordId.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailViewModel.loadInitialSpeakerTimelineJob() {
    fetchSpeakerTimelineInternal(recordId)
}
