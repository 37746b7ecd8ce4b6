/*
 * Holds the server's reply when a realtime session starts: record and session ids, tokens and an
 * endpoint for streaming, plus two sequence counters that say which sequence numbers the server
 * has acknowledged or stored. Each SerializedName lets Gson read either the camelCase key or its
 * snake_case alternate, and Gson writes only the camelCase name.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The tip flag accepts any of six key spellings and defaults to false when the object is built in
 * Kotlin without it.
 */
data class RealtimeStartResponseDto(
    @SerializedName(value = "recordId", alternate = ["record_id"])
    val recordId: String?,
    @SerializedName(value = "sessionId", alternate = ["session_id"])
    val sessionId: String?,
    @SerializedName(value = "streamToken", alternate = ["stream_token"])
    val streamToken: String?,
    @SerializedName(value = "resumeToken", alternate = ["resume_token"])
    val resumeToken: String?,
    @SerializedName(value = "streamEndpoint", alternate = ["stream_endpoint"])
    val streamEndpoint: String?,
    @SerializedName(value = "contiguousAckSequence", alternate = ["contiguous_ack_sequence"])
    val contiguousAckSequence: Long,
    @SerializedName(value = "lastDurableSequence", alternate = ["last_durable_sequence"])
    val lastDurableSequence: Long,
    @SerializedName(
        value = "previewContinuationTipVisible",
        alternate = [
            "preview_continuation_tip_visible",
            "showPreviewContinuationTip",
            "show_preview_continuation_tip",
            "showAsrPreviewContinuationTip",
            "show_asr_preview_continuation_tip",
        ]
    )
    val previewContinuationTipVisible: Boolean = false
)
