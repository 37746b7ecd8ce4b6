package com.bean.client.history.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.bean.client.data.mapper.toDomain
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class HistoryViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val sessionRepository: SessionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    private var catalogRefreshGeneration = 0L

    // Reloads the history records page, applies the result to the UI state and reports failures.
    private suspend fun refreshPage(
        showLoading: Boolean,
        exposeErrors: Boolean,
        reason: String? = null,
        manualRefresh: Boolean = false,
        revealLatestRecord: Boolean = false,
    ) {
        // Each call takes a new generation number. Later checks compare it with the field so that
        // a refresh overtaken by a newer one never writes its result or error into the state.
        val refreshGeneration = catalogRefreshGeneration + 1L
        catalogRefreshGeneration = refreshGeneration
        if (showLoading) {
            _state.update { current ->
                current.copy(
                    loading = true,
                    manualRefreshLoading = manualRefresh,
                    error = null,
                )
            }
        }
        try {
            // A blank search box is sent as no query, which also lets the sample records load
            // below.
            val query = _state.value.searchQuery.ifBlank { null }
            val hasRecordsPageIdentity = prepareRecordsPageIdentity(
                forceTemporaryTokenRefresh = false,
                reason = "history_catalog",
            )
            val dateRange = _state.value.selectedDateRange
            var response = fetchRecordsPage(query, dateRange)
            // Only one retry is made. The second response is used as is, even if it fails the same
            // way, and the second identity result is ignored.
            if (HistoryTemporaryTokenPolicy.shouldRetryRecordsPageWithTemporaryToken(
                    code = response.code,
                    hasRecordsPageIdentity = hasRecordsPageIdentity,
                )
            ) {
                val diagnostic = HistoryTemporaryTokenPolicy.recordsPageDiagnostic(response)
                RecordingDiagnosticLogger.w(
                    TAG,
                    "event=history_records_page_guest_auth_retry reason=$reason response=$diagnostic",
                )
                prepareRecordsPageIdentity(
                    forceTemporaryTokenRefresh = true,
                    reason = "history_catalog_retry",
                )
                response = fetchRecordsPage(query, dateRange)
            }
            val success = isRecordsPageSuccess(response)
            if (!success) {
                val hasStoredLoginSession = sessionRepository.hasStoredToken()
                // This path returns before the stale check below, so the generation number is
                // passed along with the error.
                handleRecordsPageBusinessError(
                    res = response,
                    exposeErrors = exposeErrors,
                    hasStoredLoginSession = hasStoredLoginSession,
                    reason = reason,
                    refreshGeneration = refreshGeneration,
                )
                return
            }
            // A newer refresh has started; drop this result.
            if (refreshGeneration != catalogRefreshGeneration) return
            val entity = response.entity
            val mainItems = (entity?.items ?: emptyList()).map { it.toDomain() }
            val samples = if (query.isNullOrBlank()) {
                (entity?.samples ?: emptyList()).map { it.toDomain() }
            } else {
                emptyList()
            }
            _state.update { current ->
                val mainRecordIds = mainItems.mapNotNull { it.recordId }.toSet()
                // Keep items still uploading that the server page does not contain yet.
                val pendingUploadItems = current.items.filter { item ->
                    val recordId = item.recordId.orEmpty()
                    // An item whose recordId is null is looked up as the empty string.
                    recordId in current.uploadProgressByRecordId && recordId !in mainRecordIds
                }
                current.copy(
                    loading = if (showLoading) false else current.loading,
                    manualRefreshLoading = if (showLoading) false else current.manualRefreshLoading,
                    error = null,
                    items = pendingUploadItems + mainItems,
                    samples = samples,
                    revealLatestRecordRequestId = if (revealLatestRecord && (pendingUploadItems.isNotEmpty() || mainItems.isNotEmpty())) {
                        nextRevealLatestRecordRequestId()
                    } else {
                        current.revealLatestRecordRequestId
                    },
                )
            }
            // Runs after the state update, so progress is matched against the new item list.
            syncTimedProgressWithCurrentItems()
        } catch (e: TemporaryTokenRejectedException) {
            if (refreshGeneration != catalogRefreshGeneration) return
            if (exposeErrors) {
                val hasStoredLoginSession = sessionRepository.hasStoredToken()
                // When the error is suppressed, the list is cleared and no message is shown.
                if (HistoryTemporaryTokenPolicy.shouldSuppressGuestLoginRequiredError(
                        code = e.code,
                        hasStoredLoginSession = hasStoredLoginSession,
                    )
                ) {
                    _state.update { current ->
                        current.copy(
                            loading = false,
                            manualRefreshLoading = false,
                            error = null,
                            items = emptyList(),
                            samples = emptyList(),
                        )
                    }
                } else {
                    _state.update { current ->
                        current.copy(loading = false, manualRefreshLoading = false, error = e.message?.takeIf { msg -> msg.isNotBlank() } ?: "加载失败")
                    }
                }
            }
        } catch (e: Exception) {
            // Stale failures are dropped without being logged.
            if (refreshGeneration != catalogRefreshGeneration) return
            RecordingDiagnosticLogger.e(
                TAG,
                "event=history_records_page_exception reason=$reason message=${e.message.orEmpty()} response=${httpErrorBodyDiagnostic(e)}",
                e,
            )
            if (exposeErrors) {
                _state.update { current ->
                    current.copy(
                        loading = false,
                        manualRefreshLoading = false,
                        error = NetworkErrorMessages.forThrowable(appContext, e),
                    )
                }
            }
        }
    }
}

private const val TAG = "HistoryViewModel"
