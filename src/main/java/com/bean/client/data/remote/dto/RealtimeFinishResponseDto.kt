/*
 * Receives the server's reply to a finish request through Gson, with acknowledged sequences,
 * missing ranges, a fallback flag and result URLs. Every field except status accepts either a
 * camelCase or a snake_case key through its alternate name.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RealtimeFinishResponseDto(
    val status: String?,
    @SerializedName(value = "missingRanges", alternate = ["missing_ranges"])
    val missingRanges: List<RealtimeAckRangeDto>,
    @SerializedName(value = "fullAudioFallbackRequired", alternate = ["full_audio_fallback_required"])
    val fullAudioFallbackRequired: Boolean,
    @SerializedName(value = "fallbackReason", alternate = ["fallback_reason"])
    val fallbackReason: String?,
    @SerializedName(value = "contiguousAckSequence", alternate = ["contiguous_ack_sequence"])
    val contiguousAckSequence: Long,
    @SerializedName(value = "lastFrameSequence", alternate = ["last_frame_sequence"])
    val lastFrameSequence: Long,
    @SerializedName(value = "resumeToken", alternate = ["resume_token"])
    val resumeToken: String?,
    @SerializedName(value = "manifestUrl", alternate = ["manifest_url"])
    val manifestUrl: String?,
    @SerializedName(value = "fastTranscriptUrl", alternate = ["fast_transcript_url"])
    val fastTranscriptUrl: String?,
    @SerializedName(value = "finalTranscriptUrl", alternate = ["final_transcript_url"])
    val finalTranscriptUrl: String?,
    @SerializedName(value = "finalAudioUrl", alternate = ["final_audio_url"])
    val finalAudioUrl: String?
)
