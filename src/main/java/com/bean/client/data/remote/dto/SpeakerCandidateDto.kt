/*
 * Speaker candidate from the remote side; every field is nullable, and payloads and evidence are
 * kept as raw JSON strings.
 */
package com.bean.client.data.remote.dto

data class SpeakerCandidateDto(
    val candidateId: String?,
    val candidateType: String?,
    val sourceType: String?,
    val status: String?,
    val feedbackType: String?,
    val confidence: Double?,
    val candidatePayloadJson: String?,
    val confirmedPayloadJson: String?,
    val evidenceJson: String?
)
