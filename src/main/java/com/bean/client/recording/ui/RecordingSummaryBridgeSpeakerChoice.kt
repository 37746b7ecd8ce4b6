/*
 * A speaker option with a display name and an optional code and label.
 */
package com.bean.client.recording.ui

internal data class RecordingSummaryBridgeSpeakerChoice(
    val speakerCode: String?,
    val displayName: String,
    val label: String?,
)
