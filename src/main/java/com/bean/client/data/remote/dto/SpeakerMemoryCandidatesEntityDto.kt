/*
 * Holds a record id with speaker and keyword candidate lists; both lists use SpeakerCandidateDto
 * and default to null.
 */
package com.bean.client.data.remote.dto

data class SpeakerMemoryCandidatesEntityDto(
    val recordId: String?,
    val speakerCandidates: List<SpeakerCandidateDto>? = null,
    val keywordCandidates: List<SpeakerCandidateDto>? = null
)
