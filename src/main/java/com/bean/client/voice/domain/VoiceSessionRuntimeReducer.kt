/*
 * Each function here takes a VoiceSessionRuntimeState and returns a copy with certain guest,
 * anonymous-record or bind fields changed, leaving the rest as they were. The functions map
 * session events such as a realtime start, a guest auth block, an attach after login, an anonymous
 * bind's start and end, and a completed stop onto those fields. No function checks or enforces the
 * order in which events arrive. loginSessionAvailable is changed only by loginAvailabilityChanged,
 * so every other transition, including resetForIdle, keeps the current login status.
 */
package com.bean.client.voice.domain

object VoiceSessionRuntimeReducer {
    /**
     * Clears every guest and anonymous-record field but keeps loginSessionAvailable.
     */
    fun resetForIdle(state: VoiceSessionRuntimeState): VoiceSessionRuntimeState =
        state.copy(
            guestRecordingLoginPromptRequested = false,
            guestRealtimeAuthBlocked = false,
            guestRealtimeUpgradeInFlight = false,
            guestPendingSessionTypeId = null,
            activeAnonymousRecordId = null,
            anonymousBindInFlight = false,
        )

    /**
     * Clears only the prompt and auth-block flags. The pending session type and anonymous record
     * id stay as they are.
     */
    fun resetRecordingLimitFlags(state: VoiceSessionRuntimeState): VoiceSessionRuntimeState =
        state.copy(
            guestRecordingLoginPromptRequested = false,
            guestRealtimeAuthBlocked = false,
        )

    fun loginAvailabilityChanged(
        state: VoiceSessionRuntimeState,
        available: Boolean,
    ): VoiceSessionRuntimeState = state.copy(loginSessionAvailable = available)

    /**
     * Clears the same fields as resetForIdle, but keeps the session type only for a guest start.
     * For example, sessionTypeId 3 with startedAsGuest false leaves guestPendingSessionTypeId
     * null.
     */
    fun prepareRealtimeStart(
        state: VoiceSessionRuntimeState,
        sessionTypeId: Int,
        startedAsGuest: Boolean,
    ): VoiceSessionRuntimeState =
        state.copy(
            guestRecordingLoginPromptRequested = false,
            guestRealtimeAuthBlocked = false,
            guestRealtimeUpgradeInFlight = false,
            guestPendingSessionTypeId = if (startedAsGuest) sessionTypeId else null,
            activeAnonymousRecordId = null,
            anonymousBindInFlight = false,
        )

    fun clearGuestStart(state: VoiceSessionRuntimeState): VoiceSessionRuntimeState =
        state.copy(guestPendingSessionTypeId = null)

    /**
     * activeAnonymousRecordId is overwritten in both cases, so a non-guest start drops any earlier
     * anonymous id.
     */
    fun realtimeStarted(
        state: VoiceSessionRuntimeState,
        recordId: String,
        startedAsGuest: Boolean,
    ): VoiceSessionRuntimeState =
        state.copy(
            activeAnonymousRecordId = if (startedAsGuest) recordId else null,
        )

    fun guestRealtimeAuthRequired(
        state: VoiceSessionRuntimeState,
    ): VoiceSessionRuntimeState = state.copy(guestRealtimeAuthBlocked = true)

    /**
     * Clears the guest flags and the pending session type but keeps activeAnonymousRecordId and
     * anonymousBindInFlight.
     */
    fun guestRealtimeAttachedAfterLogin(
        state: VoiceSessionRuntimeState,
    ): VoiceSessionRuntimeState =
        state.copy(
            guestRecordingLoginPromptRequested = false,
            guestRealtimeAuthBlocked = false,
            guestRealtimeUpgradeInFlight = false,
            guestPendingSessionTypeId = null,
        )

    fun anonymousBindStarted(state: VoiceSessionRuntimeState): VoiceSessionRuntimeState =
        state.copy(anonymousBindInFlight = true)

    fun anonymousBindFinished(state: VoiceSessionRuntimeState): VoiceSessionRuntimeState =
        state.copy(anonymousBindInFlight = false)

    /**
     * Goes through anonymousBindFinished, so the in-flight flag is cleared the same way as a plain
     * finish, then drops both guest ids.
     */
    fun anonymousBindSucceeded(state: VoiceSessionRuntimeState): VoiceSessionRuntimeState =
        anonymousBindFinished(state).copy(
            guestPendingSessionTypeId = null,
            activeAnonymousRecordId = null,
        )

    fun guestLoginPromptRequested(state: VoiceSessionRuntimeState): VoiceSessionRuntimeState =
        state.copy(guestRecordingLoginPromptRequested = true)

    fun stopCompleted(
        state: VoiceSessionRuntimeState,
        anonymousBindRequired: Boolean,
    ): VoiceSessionRuntimeState {
        // When a bind is still required, the pending session type and anonymous record id survive.
        // In the shown code they are cleared later by anonymousBindSucceeded, resetForIdle or
        // prepareRealtimeStart.
        val afterBindState =
            if (anonymousBindRequired) {
                state
            } else {
                state.copy(
                    guestPendingSessionTypeId = null,
                    activeAnonymousRecordId = null,
                )
            }
        // These three flags are cleared whatever the bind decision. anonymousBindInFlight is left
        // untouched.
        return afterBindState.copy(
            guestRecordingLoginPromptRequested = false,
            guestRealtimeAuthBlocked = false,
            guestRealtimeUpgradeInFlight = false,
        )
    }
}
