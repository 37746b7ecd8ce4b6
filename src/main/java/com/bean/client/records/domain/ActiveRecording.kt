/*
 * Holds an in-progress recording and decides whether it can be resumed as a realtime stream.
 * isRealtime is computed once from the source type and the three session fields, and
 * toRealtimeSession uses it as a gate before building a RealtimeSession.
 */
package com.bean.client.records.domain

import kotlin.text.trim

/**
 * Active recording domain model.
 */
data class ActiveRecording(
    val recordId: String,
    val sourceType: String?,
    val sessionId: String?,
    val resumeToken: String?,
    val streamEndpoint: String?,
    val contiguousAckSequence: Long,
    val lastDurableSequence: Long,
    val recoveryState: String?,
    val errorCode: String?,
    val previewContinuationTipVisible: Boolean = false,
    val businessScope: com.bean.client.records.domain.RecordingBusinessScope? = null,
) {
    /**
     * Set when the object is built, so copy() recomputes it. For example, sourceType " realtime_v2
     * " trims and uppercases to "REALTIME_V2", which matches, but only if all three fields are
     * non-blank; a null sourceType gives false.
     */
    val isRealtime: Boolean =
        sourceType
            ?.trim()
            ?.uppercase()
            ?.contains("REALTIME") == true &&
            !sessionId.isNullOrBlank() &&
            !resumeToken.isNullOrBlank() &&
            !streamEndpoint.isNullOrBlank()

    /**
     * Converts this [ActiveRecording] to [RealtimeSession] for downstream handoff.
     * Returns null only when the session chain is not complete enough to reuse as realtime.
     */
    fun toRealtimeSession(): RealtimeSession? =
        if (isRealtime) {
            // ActiveRecording holds no stream token, so streamToken is passed as an empty string;
            // the orEmpty calls never substitute here because isRealtime already required those
            // values non-blank.
            RealtimeSession(
                recordId = recordId,
                sessionId = sessionId.orEmpty(),
                streamToken = "",
                resumeToken = resumeToken.orEmpty(),
                streamEndpoint = streamEndpoint.orEmpty(),
                contiguousAckSequence = contiguousAckSequence,
                lastDurableSequence = lastDurableSequence,
                previewContinuationTipVisible = previewContinuationTipVisible,
                businessScope = businessScope,
            )
        } else {
            // Reached when any check in isRealtime fails, such as a blank resumeToken.
            null
        }
}
