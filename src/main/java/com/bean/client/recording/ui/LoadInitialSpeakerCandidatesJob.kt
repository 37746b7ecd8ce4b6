/*
 * Suspends while fetchSpeakerCandidatesInternal runs on this view model's recordId;
 * refreshSilentlySpeakerCandidatesJob makes the same call.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailViewModel.loadInitialSpeakerCandidatesJob() {
    fetchSpeakerCandidatesInternal(recordId)
}
