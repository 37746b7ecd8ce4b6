/*
 * Holds one speaker's timeline figures; every scalar field is nullable, while displayRanges is a
 * non-null list that may be empty.
 */
package com.bean.client.recording.domain

data class SpeakerTimelineSpeaker(
    val speakerCode: String?,
    val speakerName: String?,
    val label: String?,
    val speechPercent: Int?,
    val speechDurationMs: Long?,
    val segmentCount: Int?,
    val displayRanges: List<SpeakerTimelineDisplayRange>,
    val displayNameSource: String?,
    val voiceprintMatched: Boolean?,
)
