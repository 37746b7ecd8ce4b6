/*
 * Makes the same fetchDeliverablesInternal(recordId) call as loadInitialDeliverablesJob.
 */
package com.bean.client.recording.ui

internal suspend fun RecordingDetailViewModel.refreshSilentlyDeliverablesJob() {
    fetchDeliverablesInternal(recordId)
}
