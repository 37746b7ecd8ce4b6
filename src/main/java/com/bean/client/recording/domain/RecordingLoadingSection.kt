/*
 * Holds one loading section, made up of a title, rich text and its typing actions.
 */
package com.bean.client.recording.domain

data class RecordingLoadingSection(
    val title: String?,
    val richText: String?,
    val typingActions: List<RecordingLoadingTypingAction>,
)
