/*
 * Describes one final audio asset with all fields nullable, and crypto holds its encryption
 * settings when present.
 */
package com.bean.client.data.remote.dto

data class RecordsFinalAudioDto(
    val assetId: String?,
    val version: Long?,
    val fileName: String?,
    val mimeType: String?,
    val durationMs: Long?,
    val encrypted: Boolean?,
    val objectUrl: String?,
    val crypto: RecordsFinalAudioCryptoDto?,
)
