/*
 * Uploads a recorded sample as audio/mp4 under the given name and returns the uploaded value,
 * throwing when the upload fails.
 */
package com.bean.client.me.ui

import java.io.File

internal class VoiceprintUploader(
    private val model: MeViewModel,
    private val sampleFile: File,
    private val uploadFileName: String,
) {
    suspend fun upload(): String {
        return model.meRepository.uploadVoiceprintAudio(
            localFile = sampleFile,
            uploadFileName = uploadFileName,
            contentType = "audio/mp4",
        ).getOrThrow()
    }
}
