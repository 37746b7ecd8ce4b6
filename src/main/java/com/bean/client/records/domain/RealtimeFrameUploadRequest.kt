/*
 * Describes one encoded audio frame for uploadRealtimeFrame, with its sequence, timing, base64
 * payload and payload hash.
 */
package com.bean.client.records.domain

data class RealtimeFrameUploadRequest(
    val recordId: String,
    val sessionId: String,
    val streamToken: String,
    val clientMessageId: String,
    val sequence: Long,
    val recordElapsedMs: Long,
    val durationMs: Int,
    val opusPayloadBase64: String,
    val payloadSha256: String,
    val frameKind: String
)
