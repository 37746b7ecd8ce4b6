/*
 * Asks the share repository to ensure a password for one share.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.share.RecordingSharePasswordEnsure

private suspend fun RecordingDetailActivity.ensureSharePassword(shareId: String): Result<RecordingSharePasswordEnsure> {
    return recordingShareRepository.ensureSharePassword(shareId)
}
