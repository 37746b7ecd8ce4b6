/*
 * Asks the share repository to ensure a password exists for sourceId's share.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.share.RecordingSharePasswordEnsure

internal suspend fun RecordingDetailActivity.ensureSharePasswordJob(sourceId: String): Result<RecordingSharePasswordEnsure> =
    recordingShareRepository.ensureSharePassword(sourceId)
