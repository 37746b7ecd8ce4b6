/*
 * Groups a record's speakers into a timeline; only the speaker list itself is non-nullable.
 */
package com.bean.client.recording.domain

data class SpeakerTimeline(
    val recordId: String?,
    val transcriptStatus: String?,
    val timelineDurationMs: Long?,
    val totalSpeechDurationMs: Long?,
    val speakers: List<SpeakerTimelineSpeaker>
)
