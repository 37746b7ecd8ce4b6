/*
 * Makes the same fetchLoadingCopyIfAllowed(recordId) call as loadInitialLoadingCopyJob.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailViewModel.refreshSilentlyLoadingCopyJob() {
    fetchLoadingCopyIfAllowed(recordId)
}
