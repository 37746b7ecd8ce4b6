/*
 * Suspends while fetchDetailInternal runs, with no argument; refreshSilentlyDetailJob makes the
 * same call.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailViewModel.loadInitialDetailJob() {
    fetchDetailInternal()
}
