/*
 * Suspends while fetchDeliverablesInternal runs on this view model's recordId;
 * refreshSilentlyDeliverablesJob makes the same call.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailViewModel.loadInitialDeliverablesJob() {
    fetchDeliverablesInternal(recordId)
}
