/*
 * Result of the feedback policy, a type plus the trimmed value, null for a delete.
 */
package com.bean.client.recording.ui

internal data class RecordingSummaryBridgeFeedbackDecision(
    val feedbackType: String,
    val value: String?,
)
