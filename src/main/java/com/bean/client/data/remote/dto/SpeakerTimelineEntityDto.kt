/*
 * Speaker timeline for one record: a transcript status, timeline and total speech durations as
 * Long values, and per-speaker entries.
 */
package com.bean.client.data.remote.dto

data class SpeakerTimelineEntityDto(
    val recordId: String?,
    val transcriptStatus: String?,
    val timelineDurationMs: Long?,
    val totalSpeechDurationMs: Long?,
    val speakers: List<SpeakerTimelineSpeakerDto>?
)
