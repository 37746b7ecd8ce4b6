/*
 * Maps a recording-state JSON object with Gson, and each field accepts either a camelCase or a
 * snake_case key. The two sequence numbers are primitive longs, while the ids, tokens, endpoint,
 * states, biz type and customerId are nullable.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The tip flag accepts six key spellings, and if several appear, Gson keeps the last one it
 * parses. There is no no-arg constructor, so Gson skips Kotlin defaults: a missing key leaves the
 * flag false and both sequences 0.
 */
data class ActiveRecordingDto(
    @SerializedName(value = "recordId", alternate = ["record_id"])
    val recordId: String?,
    @SerializedName(value = "sourceType", alternate = ["source_type"])
    val sourceType: String?,
    @SerializedName(value = "sessionId", alternate = ["session_id"])
    val sessionId: String?,
    @SerializedName(value = "resumeToken", alternate = ["resume_token"])
    val resumeToken: String?,
    @SerializedName(value = "streamEndpoint", alternate = ["stream_endpoint"])
    val streamEndpoint: String?,
    @SerializedName(value = "contiguousAckSequence", alternate = ["contiguous_ack_sequence"])
    val contiguousAckSequence: Long,
    @SerializedName(value = "lastDurableSequence", alternate = ["last_durable_sequence"])
    val lastDurableSequence: Long,
    @SerializedName(value = "recoveryState", alternate = ["recovery_state"])
    val recoveryState: String?,
    @SerializedName(value = "errorCode", alternate = ["error_code"])
    val errorCode: String?,
    @SerializedName(value = "recordBizType", alternate = ["record_biz_type"])
    val recordBizType: String?,
    @SerializedName(value = "customerId", alternate = ["customer_id"])
    val customerId: Long?,
    @SerializedName(
        value = "previewContinuationTipVisible",
        alternate = [
            "preview_continuation_tip_visible",
            "showPreviewContinuationTip",
            "show_preview_continuation_tip",
            "showAsrPreviewContinuationTip",
            "show_asr_preview_continuation_tip"
        ]
    )
    val previewContinuationTipVisible: Boolean = false
)
