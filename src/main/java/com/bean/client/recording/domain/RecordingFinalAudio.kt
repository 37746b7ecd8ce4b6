/*
 * Holds the metadata for a final audio asset, with an encrypted flag and optional crypto details.
 */
package com.bean.client.recording.domain

data class RecordingFinalAudio(
    val assetId: String?,
    val version: Long?,
    val fileName: String?,
    val mimeType: String?,
    val durationMs: Long?,
    val encrypted: Boolean,
    val objectUrl: String?,
    val crypto: RecordingFinalAudioCrypto?,
)
