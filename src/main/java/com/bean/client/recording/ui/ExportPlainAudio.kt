/*
 * Streams audio from the url into a new Downloads entry through downloadPlainAudioTo, then returns
 * its uri with the requested MIME type.
 */
package com.bean.client.recording.ui

@androidx.media3.common.util.UnstableApi
internal suspend fun RecordingDetailActivity.exportPlainAudio(
    fileName: String,
    mimeType: String,
    url: String
): RecordingExportedFile {
    val exportedUri = writeToDownloads(fileName, mimeType) { out -> downloadPlainAudioTo(url, out) }
    return RecordingExportedFile(uri = exportedUri, mimeType = mimeType)
}
