/*
 * Sends the user's decision on a memory keyword candidate to the detail repository and returns its
 * result unchanged.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.RecordingApiResult

import kotlin.Unit

internal suspend fun RecordingDetailActivity.feedbackMemoryKeyword(
    normalizedRecordId: String,
    candidateId: String,
    decision: RecordingSummaryBridgeFeedbackDecision,
): RecordingApiResult<Unit> {
    return recordingDetailRepository.feedbackMemoryKeywordCandidate(
        recordId = normalizedRecordId,
        candidateId = candidateId,
        word = decision.value,
        feedbackType = decision.feedbackType,
    )
}
