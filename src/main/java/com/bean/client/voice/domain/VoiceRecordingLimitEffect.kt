/*
 * Effects the limit reducer returns for the caller to carry out: an Alert, whose key durationTick
 * checks against the fired keys so it is not repeated, or an AutoStop carrying the finish reason
 * and texts.
 */
package com.bean.client.voice.domain

import com.bean.client.records.domain.RealtimeAutoFinishReason

sealed interface VoiceRecordingLimitEffect {
    data class Alert(
        val key: String,
        val title: String,
        val foregroundMessage: String,
        val notificationMessage: String,
        val foregroundDialog: Boolean = false
    ) : VoiceRecordingLimitEffect

    data class AutoStop(
        val reason: RealtimeAutoFinishReason,
        val title: String,
        val foregroundMessage: String,
        val notificationMessage: String
    ) : VoiceRecordingLimitEffect
}
