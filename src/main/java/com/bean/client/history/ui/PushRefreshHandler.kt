/*
 * Reacts to a history push by logging it and reloading the page without a loading indicator, while
 * still exposing errors.
 */
package com.bean.client.history.ui

import com.bean.client.diagnostics.RecordingDiagnosticLogger

internal class PushRefreshHandler(
    private val model: HistoryViewModel,
    private val recordId: String?,
    private val revealLatestRecord: Boolean,
) {
    suspend operator fun invoke() {
        RecordingDiagnosticLogger.i(
            "HistoryViewModel",
            "event=history_push_refresh recordId=${recordId?.takeLast(8) ?: "-"}",
        )
        model.refreshPage(
            showLoading = false,
            exposeErrors = true,
            reason = "history_push",
            revealLatestRecord = revealLatestRecord,
        )
    }
}
