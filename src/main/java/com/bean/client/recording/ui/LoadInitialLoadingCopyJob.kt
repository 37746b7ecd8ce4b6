/*
 * Suspends while fetchLoadingCopyIfAllowed runs on this view model's recordId;
 * refreshSilentlyLoadingCopyJob makes the same call.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailViewModel.loadInitialLoadingCopyJob() {
    fetchLoadingCopyIfAllowed(recordId)
}
