/*
 * Speaker payload where the candidate id, code, display name and label are all required.
 */
package com.bean.client.recording.ui

internal data class RecordingSummaryBridgeSpeakerPayload(
    val candidateId: String,
    val speakerCode: String,
    val displayName: String,
    val label: String,
)
