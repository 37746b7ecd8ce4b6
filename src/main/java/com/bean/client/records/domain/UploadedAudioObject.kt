/*
 * Immutable value pairing an object key with an audio directory string.
 */
package com.bean.client.records.domain

data class UploadedAudioObject(
    val objectKey: String,
    val audioDir: String,
)
