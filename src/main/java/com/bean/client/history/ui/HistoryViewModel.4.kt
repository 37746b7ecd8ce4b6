package com.bean.client.history.ui

import androidx.lifecycle.ViewModel
import com.bean.client.data.session.SessionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class HistoryViewModel(
    private val sessionRepository: SessionRepository
) : ViewModel() {
    private val _state = MutableStateFlow(HistoryUiState())

    /**
     * Only the stored-token flag reaches the policy, which makes the decision.
     */
    suspend fun shouldOpenLoginAfterImportFileSelected(): Boolean =
        HistoryImportIdentityPolicy.shouldOpenLoginAfterFileSelected(sessionRepository.hasStoredToken())

    fun consumeImportStatusMessage() {
        // Nulling the status once it is shown keeps the same message from being shown twice.
        _state.update { it.copy(importStatus = null) }
    }

    fun consumeStatusMessage() {
        _state.update { it.copy(statusMessage = null) }
    }

    // Clears the reveal request only if it is still the one the UI handled.
    fun consumeRevealLatestRecordRequest(requestId: Long) {
        // update retries this lambda if another write lands first, so a newer request id set
        // meanwhile is never overwritten.
        _state.update { state ->
            if (state.revealLatestRecordRequestId == requestId) {
                state.copy(revealLatestRecordRequestId = 0L)
            } else {
                state
            }
        }
    }
}
