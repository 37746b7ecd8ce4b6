/*
 * Immutable snapshot of a voice session's guest-login, anonymous-record and bind flags.
 * VoiceSessionRuntimeReducer returns changed copies of it, and every default is false or null.
 */
package com.bean.client.voice.domain

data class VoiceSessionRuntimeState(
    val guestRecordingLoginPromptRequested: Boolean = false,
    val guestRealtimeAuthBlocked: Boolean = false,
    val guestRealtimeUpgradeInFlight: Boolean = false,
    val guestPendingSessionTypeId: Int? = null,
    val activeAnonymousRecordId: String? = null,
    val loginSessionAvailable: Boolean = false,
    val anonymousBindInFlight: Boolean = false,
)
