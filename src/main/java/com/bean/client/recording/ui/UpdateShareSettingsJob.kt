/*
 * Sends new share options for sourceId to the share repository and returns its settings update as
 * a Result.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.navigation.RecordingShareOptions
import com.bean.client.recording.share.RecordingShareSettingsUpdate

internal suspend fun RecordingDetailActivity.updateShareSettingsJob(
    sourceId: String,
    options: RecordingShareOptions
): Result<RecordingShareSettingsUpdate> = recordingShareRepository.updateShareSettings(sourceId, options)
