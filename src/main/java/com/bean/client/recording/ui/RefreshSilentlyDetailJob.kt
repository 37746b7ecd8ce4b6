/*
 * Makes the same argument-free fetchDetailInternal call as loadInitialDetailJob.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailViewModel.refreshSilentlyDetailJob() {
    fetchDetailInternal()
}
