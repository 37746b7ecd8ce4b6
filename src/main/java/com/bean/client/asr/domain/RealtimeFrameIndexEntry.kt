/*
 * Holds metadata for one stored frame: timing, hash, codec, payload location, and its mutable
 * upload state.
 */
package com.bean.client.asr.domain

internal class RealtimeFrameIndexEntry(
    val sequence: Long,
    val recordElapsedMs: Long,
    val durationMs: Int,
    val payloadSha256: String,
    val codec: String,
    val payloadOffset: Long,
    val payloadLength: Int,
    var uploadState: RealtimeFrameUploadState,
)
