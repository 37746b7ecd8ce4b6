package com.bean.client.recording.ui

/**
 * recordId is read when this runs, not when the job is created.
 */
private suspend fun RecordingDetailViewModel.loadInitialLoadingCopyJob() {
    fetchLoadingCopyIfAllowed(recordId)
}
