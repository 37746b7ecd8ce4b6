/*
 * Delegates transcript export for one record id to the fragment's recordingDetailRepository and
 * returns its RecordingApiResult unchanged.
 */
package com.bean.client.home.ui

import com.bean.client.recording.domain.RecordingApiResult
import com.bean.client.recording.domain.TranscriptExportFile

internal suspend fun HomeListFragment.exportHomeConversationTranscriptResult(
    recordId: String,
): RecordingApiResult<TranscriptExportFile> = recordingDetailRepository.exportTranscript(recordId)
