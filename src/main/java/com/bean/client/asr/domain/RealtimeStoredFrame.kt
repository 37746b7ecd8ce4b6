/*
 * One stored frame: its sequence, timing, codec, payload bytes with their offset, length and
 * SHA-256, and upload state.
 */
package com.bean.client.asr.domain

data class RealtimeStoredFrame(
    val sequence: Long,
    val recordElapsedMs: Long,
    val durationMs: Int,
    val payloadSha256: String,
    val codec: String,
    val payloadOffset: Long,
    val payloadLength: Int,
    val uploadState: RealtimeFrameUploadState,
    val payload: ByteArray,
)
