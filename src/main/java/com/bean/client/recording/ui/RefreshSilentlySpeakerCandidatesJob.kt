/*
 * Makes the same fetchSpeakerCandidatesInternal(recordId) call as loadInitialSpeakerCandidatesJob.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailViewModel.refreshSilentlySpeakerCandidatesJob() {
    fetchSpeakerCandidatesInternal(recordId)
}
