/*
 * Updates the session runtime state from whether a token is present, and on login resumes pending
 * guest work.
 */
package com.bean.client.voice.ui

import com.bean.client.voice.domain.VoiceSessionRuntimeReducer

fun VoiceViewModel.handleLoginAvailability(token: String?) {
    // A null, empty or whitespace-only token counts as logged out.
    val isLoggedIn = !token.isNullOrBlank()
    applyVoiceSessionRuntime(
        VoiceSessionRuntimeReducer.loginAvailabilityChanged(
            voiceSessionRuntimeState,
            isLoggedIn,
        ),
    )
    if (isLoggedIn) {
        continueGuestRealtimeAfterLogin("session_token")
        bindPendingAnonymousRecordingAfterLogin("session_token")
    }
}
