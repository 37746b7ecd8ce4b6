package com.bean.client.recording.ui

/**
 * Same argument-free detail fetch as the initial load uses.
 */
private suspend fun RecordingDetailViewModel.refreshSilentlyDetailJob() {
    fetchDetailInternal()
}
