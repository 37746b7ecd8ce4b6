package com.bean.client.home.ui

/**
 * Holds which record ids are expanded, playing and preparing, plus playback position and duration
 * in milliseconds. The is* helpers compare a given id against each slot.
 */
internal data class HomeConversationPlaybackState(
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
