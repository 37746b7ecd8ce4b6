/*
 * Pure checks that decide when the voice tab should auto-start a recording, resume one by id, drop
 * a pending resume, or wait until after permissions. Auto-start and resume both require the tab to
 * be selected and no recording to be preparing or running.
 */
package com.bean.client.voice.ui

object VoiceAutoStartPolicy {
    fun shouldStart(state: VoiceUiState, voiceTabSelected: Boolean): Boolean =
        voiceTabSelected &&
            state.pendingAutoStartRecording &&
            !state.preparing &&
            !state.recording

    /**
     * The id is trimmed first, so " r1 " becomes "r1", while a blank id or a restored fragment
     * gives null.
     */
    fun pendingResumeRecordId(argumentRecordId: String?, restoredFragment: Boolean): String? =
        argumentRecordId?.trim()?.takeIf { !restoredFragment && it.isNotEmpty() }

    fun shouldResume(
        state: VoiceUiState,
        resumeRecordId: String?,
        voiceTabSelected: Boolean,
        resumeLaunchInFlight: Boolean
    ): Boolean = voiceTabSelected &&
        !resumeLaunchInFlight &&
        !resumeRecordId.isNullOrBlank() &&
        !state.preparing &&
        !state.recording

    /**
     * This is the opposite case to shouldResume: a non-blank id that arrives while preparing or
     * recording is dropped rather than kept for later.
     */
    fun shouldDiscardPendingResume(state: VoiceUiState, resumeRecordId: String?): Boolean =
        !resumeRecordId.isNullOrBlank() && (state.preparing || state.recording)

    fun shouldDeferResumeAfterPermissions(
        resumeRecordId: String?,
        voiceTabSelected: Boolean
    ): Boolean = !resumeRecordId.isNullOrBlank() && !voiceTabSelected
}
