/*
 * Copies an already prepared file into Downloads under the given name and type, then returns the
 * new uri with that same MIME type.
 */
package com.bean.client.recording.ui

import java.io.File

@androidx.media3.common.util.UnstableApi
internal suspend fun RecordingDetailActivity.exportEncryptedAudio(
    prepared: File,
    fileName: String,
    mimeType: String
): RecordingExportedFile {
    val exportedUri = copyFileToDownloads(prepared, fileName, mimeType)
    return RecordingExportedFile(uri = exportedUri, mimeType = mimeType)
}
