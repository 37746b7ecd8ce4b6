/*
 * Carries one candidate sample segment; every field, timing and content included, may be null.
 */
package com.bean.client.recording.domain

data class SpeakerCandidateSampleSegment(
    val segmentNo: Int?,
    val beginMs: Int?,
    val endMs: Int?,
    val durationMs: Int?,
    val content: String?,
    val sampleType: String?,
    val qualityHint: String?
)
