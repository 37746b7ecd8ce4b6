/*
 * Passes new share options for one share id to the share repository.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.navigation.RecordingShareOptions
import com.bean.client.recording.share.RecordingShareSettingsUpdate

private suspend fun RecordingDetailActivity.updateShareSettings(
    shareId: String,
    options: RecordingShareOptions,
): Result<RecordingShareSettingsUpdate> {
    // The repository's Result is returned as is.
    return recordingShareRepository.updateShareSettings(shareId, options)
}
