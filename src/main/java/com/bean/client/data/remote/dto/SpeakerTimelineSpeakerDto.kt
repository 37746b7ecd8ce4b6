/*
 * Holds one speaker's entry in a timeline response, with display ranges and voiceprint match
 * results; every field is nullable, so any value may be absent.
 */
package com.bean.client.data.remote.dto

data class SpeakerTimelineSpeakerDto(
    val speakerCode: String?,
    val speakerName: String?,
    val label: String?,
    val speechPercent: Int?,
    val speechDurationMs: Long?,
    val segmentCount: Int?,
    val displayRanges: List<SpeakerTimelineDisplayRangeDto>?,
    val displayNameSource: String?,
    val voiceprintProfileId: String?,
    val voiceprintSimilarity: Double?,
    val voiceprintMatched: Boolean?,
    val voiceprintIsSelf: Boolean?,
    val voiceprintMatchStatus: String?
)
