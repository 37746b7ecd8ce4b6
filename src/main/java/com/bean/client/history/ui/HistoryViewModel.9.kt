package com.bean.client.history.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.history.R
import com.bean.client.records.list.HomeRecordRow
import com.bean.client.records.list.RecordListItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HistoryViewModel(
    application: Application,
) : ViewModel() {
    private val appContext: Context = application.applicationContext
    private val sessionRepository = SessionRepository(application)
    private val _state = MutableStateFlow(HistoryUiState())
    /**
     * Trimmed ids with a reanalyze request in flight. An id is added before launch and removed in
     * the coroutine's finally.
     */
    private val reanalyzingRecordIds = mutableSetOf<String>()

    private enum class ReanalyzeTarget(val logName: String) {
        TRANSCRIPT("transcript"),
        SUMMARY("summary"),
    }

    fun reanalyzeRecord(row: HomeRecordRow) {
        // Trimmed so that ids differing only by whitespace count as one record, matching the
        // trimmed lookup against loaded items.
        val recordId = row.recordId.trim()
        if (recordId.isEmpty()) {
            _state.update { it.copy(errorMessage = appContext.getString(R.string.history_reparse_failed)) }
            return
        }
        // add() returns false when this id is already in flight, so a second tap is reported as
        // busy instead of submitting twice.
        if (!reanalyzingRecordIds.add(recordId)) {
            _state.update { it.copy(errorMessage = appContext.getString(R.string.history_reparse_busy)) }
            return
        }
        viewModelScope.launch {
            val startedAt = System.currentTimeMillis()
            try {
                sessionRepository.hydrateAuthTokenFromDisk()
                // Null when the row is not among the loaded items; the targets then fall back to
                // transcript first.
                val detail = _state.value.items.firstOrNull { it.recordId?.trim() == recordId }
                var acceptedAttempt: ReanalyzeAttemptResult? = null
                val attempts = mutableListOf<ReanalyzeAttemptResult>()
                // Targets are tried in order, stopping at the first accepted one; every attempt is
                // kept so a rejection can show the last server message.
                for (target in reanalyzeTargets(detail)) {
                    val attempt = submitReanalyzeAttempt(recordId, target)
                    attempts += attempt
                    if (attempt.accepted) {
                        acceptedAttempt = attempt
                        break
                    }
                }
                val accepted = acceptedAttempt
                if (accepted != null) {
                    val elapsed = System.currentTimeMillis() - startedAt
                    RecordingDiagnosticLogger.i(
                        "HistoryViewModel",
                        "event=history_reanalyze_submitted recordId=${recordId.safeRecordId()} target=${accepted.target.logName} tookMs=$elapsed",
                    )
                    markReanalyzeSubmitted(recordId)
                    _state.update {
                        it.copy(errorMessage = appContext.getString(R.string.history_reparse_submitted))
                    }
                    refreshPage(
                        false,
                        showLoading = false,
                        trigger = "history_reanalyze_${accepted.target.logName}",
                    )
                } else {
                    // Uses the last attempt that carried a non-blank message, else a generic
                    // failure text.
                    val message = attempts.lastOrNull { !it.message.isNullOrBlank() }?.message
                        ?: appContext.getString(R.string.history_reparse_failed)
                    RecordingDiagnosticLogger.w(
                        "HistoryViewModel",
                        "event=history_reanalyze_rejected recordId=${recordId.safeRecordId()} attempts=${attempts.joinToString { it.target.logName }} tookMs=${System.currentTimeMillis() - startedAt} message=$message",
                    )
                    _state.update { it.copy(errorMessage = message) }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope stops the coroutine instead of being
                // shown as a network error.
                throw e
            } catch (e: Exception) {
                RecordingDiagnosticLogger.e(
                    "HistoryViewModel",
                    "event=history_reanalyze_exception recordId=${recordId.safeRecordId()} tookMs=${System.currentTimeMillis() - startedAt} message=${e.message.orEmpty()}",
                    e,
                )
                _state.update { it.copy(errorMessage = NetworkErrorMessages.forThrowable(appContext, e)) }
            } finally {
                // Runs on success, rejection, exception and cancellation alike, so the id can
                // always be submitted again afterwards.
                reanalyzingRecordIds -= recordId
            }
        }
    }

    private fun HomeRecordRow.isDeleteBlocked(): Boolean {
        return statusLabel == "生成中" || documentStatusLabel == "解析中"
    }

    // Only a failed summary puts the summary first; every other case tries the transcript first.
    private fun reanalyzeTargets(detail: RecordListItem?): List<ReanalyzeTarget> {
        // When both the transcript and the summary failed, the transcript branch wins because it
        // is checked first.
        val transcriptFailed = isFailedStatus(detail?.transcriptStatus)
        val summaryFailed = isFailedStatus(detail?.summaryStatus)
        return when {
            transcriptFailed -> listOf(ReanalyzeTarget.TRANSCRIPT, ReanalyzeTarget.SUMMARY)
            summaryFailed -> listOf(ReanalyzeTarget.SUMMARY, ReanalyzeTarget.TRANSCRIPT)
            detail?.conversationStatus.equals("parse_failed", ignoreCase = true) ||
                detail?.reanalyzeVisible == true ||
                isFailedStatus(detail?.displayStatus) ->
                listOf(ReanalyzeTarget.TRANSCRIPT, ReanalyzeTarget.SUMMARY)
            else -> listOf(ReanalyzeTarget.TRANSCRIPT, ReanalyzeTarget.SUMMARY)
        }
    }

}
