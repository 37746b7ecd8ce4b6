/*
 * Suspends while fetchSummaryInternal runs, passing this view model's recordId.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailViewModel.loadInitialSummaryJob() {
    fetchSummaryInternal(recordId)
}
