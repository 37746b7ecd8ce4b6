/*
 * Pairs a speaker code and display name with their sample segments; only source type and
 * confidence may be null.
 */
package com.bean.client.recording.domain

data class SpeakerNameCandidate(
    val candidateId: String,
    val sourceType: String?,
    val confidence: Double?,
    val speakerCode: String,
    val displayName: String,
    val sampleSegments: List<SpeakerCandidateSampleSegment>
)
