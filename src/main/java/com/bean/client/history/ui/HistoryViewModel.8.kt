package com.bean.client.history.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.remote.dto.DeleteAudioRecordRequestDto
import com.bean.client.history.R
import com.bean.client.push.PushEvent
import com.bean.client.push.PushEventBus
import com.bean.client.records.list.HomeRecordRow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HistoryViewModel : ViewModel() {
    internal val recordsApi: RecordsApiService = RetrofitClient.recordsApiService
    private val appContext: Context = TaroVibeApplication.get().applicationContext

    private val _state =
        MutableStateFlow(
            HistoryUiState(loading = true, refreshing = false),
        )
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    fun deleteAudio(
        row: HomeRecordRow,
    ) {
        if (isDeleteBlocked(row)) {
            _state.update {
                it.copy(
                    message = appContext.getString(R.string.history_delete_blocked_generating),
                )
            }
            return
        }
        // The trimmed id is used both for the request and for removing the row, so both match. A
        // blank id fails without any network call.
        val rid = row.recordId.trim()
        if (rid.isEmpty()) {
            _state.update {
                it.copy(
                    message = appContext.getString(R.string.history_delete_failed),
                )
            }
            return
        }
        viewModelScope.launch {
            try {
                val response = recordsApi.deleteAudioRecord(DeleteAudioRecordRequestDto(rid))
                if (response.isBusinessSuccess()) {
                    // The row is removed only after the server reports success. Filtering inside
                    // update keeps concurrent changes to items.
                    _state.update { s ->
                        s.copy(
                            items = s.items.filter { it.recordId != rid },
                            message = appContext.getString(R.string.history_delete_success),
                        )
                    }
                    PushEventBus.emit(PushEvent.RecycleBinChanged(recordRef = rid))
                    syncTimedProgressWithCurrentItems()
                } else if (
                    AuthFailureDetector.isLoginRequiredCode(
                        response.code,
                    )
                ) {
                    // A fresh nanoTime value makes each login-required result a distinct state,
                    // because StateFlow drops updates equal to the current value. Any non-zero
                    // nonce means a pending login request.
                    _state.update { it.copy(message = null, loginRequiredNonce = System.nanoTime()) }
                } else {
                    // Prefer the server's msg, then message, then the generic failure text.
                    val msg =
                        response.msg?.takeIf { it.isNotBlank() }
                            ?: response.message?.takeIf { it.isNotBlank() }
                            ?: appContext.getString(R.string.history_delete_failed)
                    _state.update {
                        it.copy(
                            message = msg,
                        )
                    }
                }
            } catch (e: Exception) {
                // Any thrown failure becomes a message, and items are left unchanged.
                _state.update {
                    it.copy(
                        message = NetworkErrorMessages.forThrowable(appContext, e),
                    )
                }
            }
        }
    }

    /**
     * Resetting the nonce to 0 clears the pending request, so a collector that sees the state
     * again does not trigger login twice.
     */
    fun consumeLoginRequiredRequest() {
        _state.update {
            it.copy(
                loginRequiredNonce = 0,
            )
        }
    }
}
