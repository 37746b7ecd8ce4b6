/*
 * Reasons an active voice recording check or completion is blocked, each with a lowercase wire
 * string.
 */
package com.bean.client.voice.domain

enum class VoiceActiveRecordingBlockReason(val wireValue: String) {
    MIC_PERMISSION_DENIED("mic_permission_denied"),
    EMPTY_RECORD_ID("empty_record_id"),
    START_BLOCKED("start_blocked"),
    BUSY("busy")
}
