/*
 * Streams a prepared local audio file into the output stream that writeHomeExportToDownloads
 * supplies, and returns the Uri that helper yields.
 */
package com.bean.client.home.ui

import android.content.Context
import android.net.Uri

import java.io.File

internal suspend fun HomeListFragment.exportHomeConversationAudioFile(
    context: Context,
    fileName: String,
    mimeType: String,
    prepared: File,
): Uri = writeHomeExportToDownloads(context, fileName, mimeType) { outputStream ->
    prepared.inputStream().use { input -> input.copyTo(outputStream) }
}
