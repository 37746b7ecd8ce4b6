/*
 * Sends a record's new title through the fragment's repository and can only be called from a
 * coroutine.
 */
package com.bean.client.history.ui

import com.bean.client.recording.domain.RecordingApiResult
import kotlin.Unit

internal suspend fun HistoryListFragment.updateRecordTitleRemote(
    recordId: String,
    title: String
): RecordingApiResult<Unit> {
    return recordingDetailRepository.updateTitle(recordId, title)
}
