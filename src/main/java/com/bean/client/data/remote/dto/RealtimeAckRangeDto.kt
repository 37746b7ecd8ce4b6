/*
 * Pairs a span of sequence numbers with matching elapsed-millisecond bounds for realtime
 * acknowledgements.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RealtimeAckRangeDto(
    @SerializedName(value = "fromSequence", alternate = ["from_sequence"])
    val fromSequence: Long,
    @SerializedName(value = "toSequence", alternate = ["to_sequence"])
    val toSequence: Long,
    @SerializedName(value = "fromElapsedMs", alternate = ["from_elapsed_ms"])
    val fromElapsedMs: Long,
    @SerializedName(value = "toElapsedMs", alternate = ["to_elapsed_ms"])
    val toElapsedMs: Long
)
