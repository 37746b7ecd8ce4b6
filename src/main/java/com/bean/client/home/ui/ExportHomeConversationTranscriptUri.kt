/*
 * Writes the transcript's in-memory bytes in one call into the stream from
 * writeHomeExportToDownloads and returns the Uri that helper yields.
 */
package com.bean.client.home.ui

import android.content.Context
import android.net.Uri

import com.bean.client.recording.domain.TranscriptExportFile

internal suspend fun HomeListFragment.exportHomeConversationTranscriptUri(
    context: Context,
    fileName: String,
    mimeType: String,
    file: TranscriptExportFile,
): Uri = writeHomeExportToDownloads(context, fileName, mimeType) { outputStream ->
    outputStream.write(file.bytes)
}
