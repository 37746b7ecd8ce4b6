/*
 * Builds the start, frames and finish response DTOs from org.json objects. Each field is read
 * under a camelCase key first and then under its snake_case twin. All three converters use the
 * same private helpers for strings, longs and booleans. The frames and finish converters also use
 * toAckRangeDtoList for their range arrays. A missing field becomes null, zero, false or an empty
 * list rather than an error.
 */
package com.bean.client.data.remote.dto

import org.json.JSONArray
import org.json.JSONObject

/**
 * The tip flag comes from the first of six keys that is present. A present false under an earlier
 * key therefore beats true under a later key.
 */
fun JSONObject.toRealtimeStartResponseDto(): RealtimeStartResponseDto =
    RealtimeStartResponseDto(
        recordId = optStringEither("recordId", "record_id"),
        sessionId = optStringEither("sessionId", "session_id"),
        streamToken = optStringEither("streamToken", "stream_token"),
        resumeToken = optStringEither("resumeToken", "resume_token"),
        streamEndpoint = optStringEither("streamEndpoint", "stream_endpoint"),
        contiguousAckSequence = optLongEither("contiguousAckSequence", "contiguous_ack_sequence"),
        lastDurableSequence = optLongEither("lastDurableSequence", "last_durable_sequence"),
        previewContinuationTipVisible =
            optBooleanAny(
                "previewContinuationTipVisible",
                "preview_continuation_tip_visible",
                "showPreviewContinuationTip",
                "show_preview_continuation_tip",
                "showAsrPreviewContinuationTip",
                "show_asr_preview_continuation_tip",
            ),
    )

/**
 * The snake_case array is read only when the camelCase key yields no array.
 */
fun JSONObject.toRealtimeFramesResponseDto(): RealtimeFramesResponseDto =
    RealtimeFramesResponseDto(
        contiguousAckSequence = optLongEither("contiguousAckSequence", "contiguous_ack_sequence"),
        receivedRanges =
            (optJSONArray("receivedRanges") ?: optJSONArray("received_ranges")).toAckRangeDtoList(),
        missingRanges =
            (optJSONArray("missingRanges") ?: optJSONArray("missing_ranges")).toAckRangeDtoList(),
        transcriptPartial = optStringEither("transcriptPartial", "transcript_partial"),
    )

/**
 * Status and fallbackReason treat blank text as absent. In the nested optBoolean and optLong
 * calls, the snake_case lookup is the default, so a usable camelCase value wins.
 */
fun JSONObject.toRealtimeFinishResponseDto(): RealtimeFinishResponseDto =
    RealtimeFinishResponseDto(
        status = optString("status").takeIf { it.isNotBlank() },
        missingRanges =
            (optJSONArray("missingRanges") ?: optJSONArray("missing_ranges")).toAckRangeDtoList(),
        fullAudioFallbackRequired =
            optBoolean(
                "fullAudioFallbackRequired",
                optBoolean("full_audio_fallback_required", false),
            ),
        fallbackReason =
            optString("fallbackReason").takeIf { it.isNotBlank() }
                ?: optString("fallback_reason").takeIf { it.isNotBlank() },
        contiguousAckSequence =
            optLong("contiguousAckSequence", optLong("contiguous_ack_sequence", 0L)),
        lastFrameSequence = optLong("lastFrameSequence", optLong("last_frame_sequence", 0L)),
        resumeToken = optStringEither("resumeToken", "resume_token"),
        manifestUrl = optStringEither("manifestUrl", "manifest_url"),
        fastTranscriptUrl = optStringEither("fastTranscriptUrl", "fast_transcript_url"),
        finalTranscriptUrl = optStringEither("finalTranscriptUrl", "final_transcript_url"),
        finalAudioUrl = optStringEither("finalAudioUrl", "final_audio_url"),
    )

fun JSONArray?.toAckRangeDtoList(): List<RealtimeAckRangeDto> {
    // A null array, as when neither key holds an array, gives an empty list.
    if (this == null) return emptyList()
    val array = this
    return buildList {
        for (index in 0 until array.length()) {
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            val item = array.optJSONObject(index) ?: continue
            add(
                RealtimeAckRangeDto(
                    fromSequence = item.optLongEither("fromSequence", "from_sequence"),
                    toSequence = item.optLongEither("toSequence", "to_sequence"),
                    fromElapsedMs = item.optLongEither("fromElapsedMs", "from_elapsed_ms"),
                    toElapsedMs = item.optLongEither("toElapsedMs", "to_elapsed_ms"),
                ),
            )
        }
    }
}

/**
 * Blank counts as missing. Primary "" and secondary "abc" give "abc", and two blanks give null.
 * Non-blank values are returned untrimmed.
 */
private fun JSONObject.optStringEither(primary: String, secondary: String): String? =
    optString(primary).ifBlank { optString(secondary) }.takeIf { it.isNotBlank() }

/**
 * The secondary value, or 0, serves as the default. So the result is 0 when neither key holds a
 * number.
 */
private fun JSONObject.optLongEither(primary: String, secondary: String): Long =
    optLong(primary, optLong(secondary, 0L))

private fun JSONObject.optBooleanAny(vararg keys: String): Boolean {
    for (key in keys) {
        // Only key presence picks the key. A present key whose value optBoolean cannot read gives
        // false and stops the search.
        if (has(key)) return optBoolean(key, false)
    }
    // When none of the keys is present, the flag is false.
    return false
}
