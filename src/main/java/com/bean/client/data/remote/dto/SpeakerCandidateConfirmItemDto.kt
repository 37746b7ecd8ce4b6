/*
 * One speaker confirmation; here rememberVoiceprint may stay null, unlike the request-level
 * Boolean.
 */
package com.bean.client.data.remote.dto

data class SpeakerCandidateConfirmItemDto(
    val candidateId: String,
    val speakerCode: String,
    val displayName: String,
    val rememberVoiceprint: Boolean? = null
)
