/*
 * One loading section with an optional title, rich text and typing actions.
 */
package com.bean.client.data.remote.dto

data class RecordingLoadingSectionDto(
    val title: String?,
    val richText: String?,
    val typingActions: List<RecordingLoadingTypingActionDto>?
)
