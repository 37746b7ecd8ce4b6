/*
 * Holds one realtime frame upload: record, session and stream identifiers, a client message id,
 * sequence and timing values, and a payload string with its digest string; toWireBody flattens
 * them into a map.
 */
package com.bean.client.data.remote.dto

data class RealtimeFramesRequestDto(
    val recordId: String,
    val sessionId: String,
    val streamToken: String,
    val clientMessageId: String,
    val sequence: Long,
    val recordElapsedMs: Long,
    val durationMs: Int,
    val opusPayloadBase64: String,
    val payloadSha256: String,
    val frameKind: String,
) {
    /**
     * Each property goes in under its own camelCase name; sequence, elapsed and duration stay
     * numbers rather than strings.
     */
    fun toWireBody(): Map<String, Any?> =
        mapOf(
            "recordId" to recordId,
            "sessionId" to sessionId,
            "streamToken" to streamToken,
            "clientMessageId" to clientMessageId,
            "sequence" to sequence,
            "recordElapsedMs" to recordElapsedMs,
            "durationMs" to durationMs,
            "opusPayloadBase64" to opusPayloadBase64,
            "payloadSha256" to payloadSha256,
            "frameKind" to frameKind,
        )
}
