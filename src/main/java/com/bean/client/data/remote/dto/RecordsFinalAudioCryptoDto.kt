/*
 * Carries the encryption settings of a final audio asset as nullable strings.
 */
package com.bean.client.data.remote.dto

data class RecordsFinalAudioCryptoDto(
    val algorithm: String?,
    val encryptionMode: String?,
    val dekDeliveryMode: String?,
    val dek: String?,
    val encryptedFileFormat: String?,
)
