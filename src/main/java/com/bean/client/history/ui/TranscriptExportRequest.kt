/*
 * Runs one suspend call that asks the fragment's recording detail repository to export the
 * transcript for a record id, and returns the repository's result as it is.
 */
package com.bean.client.history.ui

import com.bean.client.recording.domain.RecordingApiResult
import com.bean.client.recording.domain.TranscriptExportFile

internal class TranscriptExportRequest(
        private val fragment: HistoryListFragment,
        private val recordId: String,
) {
    suspend operator fun invoke(): RecordingApiResult<TranscriptExportFile> =
            fragment.recordingDetailRepository.exportTranscript(recordId)
}
