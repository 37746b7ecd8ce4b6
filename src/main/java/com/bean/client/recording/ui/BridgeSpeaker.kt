/*
 * Value grouping a candidate identifier, speaker code, display name and label.
 */
package com.bean.client.recording.ui

internal data class BridgeSpeaker(
    val candidateId: String,
    val speakerCode: String,
    val displayName: String,
    val label: String,
)
