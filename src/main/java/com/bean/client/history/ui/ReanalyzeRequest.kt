/*
 * Requests a retry for one record, choosing the transcript or summary endpoint by target, and
 * returns the server's response.
 */
package com.bean.client.history.ui

import com.bean.client.data.remote.dto.RecordIdRequestDto
import com.bean.client.data.remote.dto.SimpleBizResponse

internal class ReanalyzeRequest(
    private val model: HistoryViewModel,
    private val recordId: String,
    private val target: HistoryViewModel.ReanalyzeTarget,
) {
    suspend operator fun invoke(): SimpleBizResponse {
        // This when has no else branch, so adding a ReanalyzeTarget constant will not compile
        // until a branch is added here.
        return when (target) {
            HistoryViewModel.ReanalyzeTarget.TRANSCRIPT -> {
                model.recordsApi.retryTranscript(RecordIdRequestDto(recordId))
            }

            HistoryViewModel.ReanalyzeTarget.SUMMARY -> {
                model.recordsApi.retrySummary(RecordIdRequestDto(recordId))
            }
        }
    }
}
