/*
 * Carries a user's confirmation of a speaker candidate; rememberVoiceprint defaults to false.
 */
package com.bean.client.recording.domain

data class SpeakerCandidateConfirmation(
    val candidateId: String,
    val speakerCode: String,
    val displayName: String,
    val rememberVoiceprint: Boolean = false,
)
