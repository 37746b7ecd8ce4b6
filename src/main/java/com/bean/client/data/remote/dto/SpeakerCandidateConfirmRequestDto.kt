/*
 * Request that confirms speaker candidates for one record; rememberVoiceprint defaults to false.
 */
package com.bean.client.data.remote.dto

data class SpeakerCandidateConfirmRequestDto(
    val recordId: String,
    val rememberVoiceprint: Boolean = false,
    val items: List<SpeakerCandidateConfirmItemDto>
)
