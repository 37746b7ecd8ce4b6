/*
 * Loads memory keyword candidates for a record from the detail repository.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.MemoryKeywordCandidate

internal suspend fun RecordingDetailActivity.memoryKeywordCandidates(
    normalizedRecordId: String,
): List<MemoryKeywordCandidate> {
    // A null entity becomes an empty list, so callers never get null.
    return recordingDetailRepository.memoryKeywordCandidates(recordId = normalizedRecordId).entity.orEmpty()
}
