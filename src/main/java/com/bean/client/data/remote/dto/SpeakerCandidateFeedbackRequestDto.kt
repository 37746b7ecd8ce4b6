/*
 * Feedback on a speaker candidate; recordId and feedbackType are required, and candidateType
 * defaults to SPEAKER_NAME.
 */
package com.bean.client.data.remote.dto

data class SpeakerCandidateFeedbackRequestDto(
    val candidateId: String? = null,
    val recordId: String,
    val candidateType: String = "SPEAKER_NAME",
    val feedbackType: String,
    val confirmedPayload: Map<String, Any?>? = null
)
