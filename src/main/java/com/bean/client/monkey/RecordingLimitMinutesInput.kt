/*
 * Turns raw minutes text into one of three outcomes: blank means Default, a number that
 * RecordingDurationLimits accepts means Configured, and anything else means Invalid.
 */
package com.bean.client.monkey

import com.bean.client.recording.domain.RecordingDurationLimits

internal sealed interface RecordingLimitMinutesInput {
    data object Default : RecordingLimitMinutesInput
    data class Configured(val minutes: Long) : RecordingLimitMinutesInput
    data object Invalid : RecordingLimitMinutesInput
}

internal fun parseRecordingLimitMinutesInput(rawValue: CharSequence?): RecordingLimitMinutesInput {
    // Null and whitespace-only input both become empty, so they select Default, while " 30 " is
    // trimmed to "30".
    val normalized = rawValue?.toString()?.trim().orEmpty()
    if (normalized.isEmpty()) return RecordingLimitMinutesInput.Default
    // Text such as "5m", or a number beyond the Long range, gives Invalid instead of throwing.
    val minutes = normalized.toLongOrNull() ?: return RecordingLimitMinutesInput.Invalid
    return if (RecordingDurationLimits.isValidConfiguredMinutes(minutes)) {
        RecordingLimitMinutesInput.Configured(minutes)
    } else {
        RecordingLimitMinutesInput.Invalid
    }
}
