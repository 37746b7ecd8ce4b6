/*
 * One transcript segment with its text, speaker and millisecond timing; every field is nullable.
 */
package com.bean.client.data.remote.dto

data class TranscriptSegmentDto(
    val beginMs: Int?,
    val content: String?,
    val durationMs: Int?,
    val endMs: Int?,
    val segmentNo: Int?,
    val speakerCode: String?,
    val speakerName: String?,
)
