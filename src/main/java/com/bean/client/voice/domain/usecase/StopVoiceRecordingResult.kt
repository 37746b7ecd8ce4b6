/*
 * Outcome of stopping a recording: a gRPC finish with its missing frame count, a legacy
 * completion, or a failure.
 */
package com.bean.client.voice.domain.usecase

import androidx.annotation.StringRes

sealed interface StopVoiceRecordingResult {
    data class GrpcFinished(
        val missingFrameCount: Int
    ) : StopVoiceRecordingResult

    data object LegacyCompleted : StopVoiceRecordingResult

    data class Failed(
        val throwable: Throwable? = null,
        @param:StringRes val messageRes: Int? = null
    ) : StopVoiceRecordingResult
}
