package com.bean.client.voice.domain.usecase

import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.feature.voice.R
import com.bean.client.voice.domain.RecordingBusinessException

private const val RECORDING_LOGIN_REQUIRED_CODE = "99901"

private const val RECORDING_LOGIN_REQUIRED_GRPC_CODE = "AUTH_4014"

internal fun isGuestRecordingLoginRequired(error: Throwable?): Boolean {
    if (error == null) return false
    if (AuthFailureDetector.isUnauthorized(error)) return true
    // Walks the whole cause chain, so a wrapped RecordingBusinessException still counts; codes are
    // trimmed before comparing.
    return generateSequence(error) { it.cause }
        .filterIsInstance<RecordingBusinessException>()
        .any { exception ->
            val normalizedCode = exception.code?.trim()
            normalizedCode == RECORDING_LOGIN_REQUIRED_CODE ||
                normalizedCode == RECORDING_LOGIN_REQUIRED_GRPC_CODE
        }
}

/**
 * A null error also gets the unavailable message.
 */
internal fun guestRecordingEntryBlockedMessageRes(error: Throwable?): Int =
    if (isGuestRecordingLoginRequired(error)) {
        R.string.voice_guest_temporary_recording_login_required
    } else {
        R.string.voice_guest_temporary_recording_unavailable
    }
