/*
 * One segment's millisecond timing, text and speaker fields, every one nullable.
 */
package com.bean.client.recording.domain

data class TranscriptSegment(
    val beginMs: Int?,
    val content: String?,
    val durationMs: Int?,
    val endMs: Int?,
    val segmentNo: Int?,
    val speakerCode: String?,
    val speakerName: String?,
)
