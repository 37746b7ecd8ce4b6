/*
 * Outcome of starting a voice recording: a started record, which may reuse an active session or
 * lack a stream connection, or a failure with error details.
 */
package com.bean.client.voice.domain.usecase

import androidx.annotation.StringRes
import com.bean.client.records.domain.RealtimeSession

sealed interface StartVoiceRecordingResult {
    /**
     * The default duration limit of 7,200,000 ms is two hours.
     */
    data class Started(
        val recordId: String,
        val realtimeSession: RealtimeSession?,
        val reusedActiveSession: Boolean = false,
        val streamConnected: Boolean = true,
        val maxRecordingDurationMs: Long = 7_200_000L
    ) : StartVoiceRecordingResult

    data class Failed(
        val throwable: Throwable? = null,
        val message: String? = null,
        @param:StringRes val messageRes: Int? = null,
        val guestEntryBlocked: Boolean = false
    ) : StartVoiceRecordingResult
}
