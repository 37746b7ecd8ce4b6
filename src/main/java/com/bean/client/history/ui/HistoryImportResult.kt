/*
 * Outcome of an import: the new record's id or a failure message.
 */
package com.bean.client.history.ui

sealed interface HistoryImportResult {
    data class Succeeded(val recordId: String) : HistoryImportResult
    data class Failed(val message: String) : HistoryImportResult
}
