/*
 * Result of a guest recording entry check: allowed, optionally carrying a prestarted realtime
 * session, or blocked with a string resource and an optional error.
 */
package com.bean.client.voice.domain.usecase

import androidx.annotation.StringRes

sealed interface GuestRecordingEntryCheckResult {
    data class Allowed(
        val prestartedSession: GuestPrestartedRealtimeSession? = null
    ) : GuestRecordingEntryCheckResult

    data class Blocked(
        @param:StringRes val messageRes: Int,
        val throwable: Throwable? = null
    ) : GuestRecordingEntryCheckResult
}
