/*
 * Describes one typing step within a loading section, with every field nullable.
 */
package com.bean.client.recording.domain

data class RecordingLoadingTypingAction(
    val type: String?,
    val text: String?,
    val count: Int?,
    val durationMs: Long?,
)
