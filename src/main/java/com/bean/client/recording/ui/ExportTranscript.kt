/*
 * Asks the view model for a transcript export, raises TranscriptExportServerException for a
 * rejected or empty response, and otherwise writes the entity to Downloads and returns its uri and
 * type.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.R

@androidx.media3.common.util.UnstableApi
internal suspend fun RecordingDetailActivity.exportTranscript(): RecordingExportedFile {
    val response = viewModel.exportTranscriptFile()
    // A response is accepted when code is "10000" or success is true; the error text falls back
    // from msg to message to a localized string.
    if (response.code != "10000" && response.success != true) {
        throw RecordingDetailActivity.TranscriptExportServerException(
            response.msg
                ?: response.message
                ?: getString(R.string.recording_detail_transcript_export_failed)
        )
    }
    // Even an accepted response fails when it has no entity.
    val export = response.entity ?: throw RecordingDetailActivity.TranscriptExportServerException(getString(R.string.recording_detail_transcript_export_failed))
    val uri = writeTranscriptExportToDownloads(export)
    return RecordingExportedFile(
        uri = uri,
        mimeType = exportMimeType(export.mimeType, "text/plain")
    )
}
