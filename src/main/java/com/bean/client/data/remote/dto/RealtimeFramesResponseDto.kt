/*
 * Receives a frame-upload reply through Gson: the contiguous acknowledged sequence, received and
 * missing ranges, and an optional partial transcript.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName also accepts a snake_case alternate key, so either spelling fills the same
 * property.
 */
data class RealtimeFramesResponseDto(
    @SerializedName("contiguousAckSequence", alternate = ["contiguous_ack_sequence"])
    val contiguousAckSequence: Long,
    @SerializedName("receivedRanges", alternate = ["received_ranges"])
    val receivedRanges: List<RealtimeAckRangeDto>,
    @SerializedName("missingRanges", alternate = ["missing_ranges"])
    val missingRanges: List<RealtimeAckRangeDto>,
    @SerializedName("transcriptPartial", alternate = ["transcript_partial"])
    val transcriptPartial: String?,
)
