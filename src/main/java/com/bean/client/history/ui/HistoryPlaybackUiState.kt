/*
 * Tracks which record is expanded, playing or preparing, plus position and duration; a null id
 * matches no record in the checks.
 */
package com.bean.client.history.ui

data class HistoryPlaybackUiState(
    val expandedRecordId: String? = null,
    val playingRecordId: String? = null,
    val preparingRecordId: String? = null,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
) {
    fun isExpanded(recordId: String): Boolean = expandedRecordId == recordId

    fun isPlaying(recordId: String): Boolean = playingRecordId == recordId

    fun isPreparing(recordId: String): Boolean = preparingRecordId == recordId
}
