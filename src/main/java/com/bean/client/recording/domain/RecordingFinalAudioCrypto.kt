/*
 * Groups nullable encryption settings and key fields for the crypto field of a final audio asset.
 */
package com.bean.client.recording.domain

data class RecordingFinalAudioCrypto(
    val algorithm: String?,
    val encryptionMode: String?,
    val dekDeliveryMode: String?,
    val dek: String?,
    val encryptedFileFormat: String?,
)
