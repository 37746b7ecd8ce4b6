/*
 * Sorts an edit of a summary value into delete, edit or unchanged by comparing the trimmed texts.
 */
package com.bean.client.recording.ui

internal object RecordingSummaryBridgeFeedbackPolicy {
    const val FEEDBACK_DELETE = "DELETE"
    const val FEEDBACK_EDIT = "EDIT"
    const val FEEDBACK_UNCHANGED = "UNCHANGED"

    fun decide(
        originalValue: String,
        editedValue: String?,
    ): RecordingSummaryBridgeFeedbackDecision {
        val original = originalValue.trim()
        // Blank or whitespace-only edits become null and map to DELETE; for example, original " a
        // " with edit "a " gives UNCHANGED with value "a".
        val edited = editedValue?.trim()?.takeIf { it.isNotEmpty() }
        return when {
            edited != null && edited == original -> RecordingSummaryBridgeFeedbackDecision(FEEDBACK_UNCHANGED, edited)
            edited != null -> RecordingSummaryBridgeFeedbackDecision(FEEDBACK_EDIT, edited)
            else -> RecordingSummaryBridgeFeedbackDecision(FEEDBACK_DELETE, null)
        }
    }
}
