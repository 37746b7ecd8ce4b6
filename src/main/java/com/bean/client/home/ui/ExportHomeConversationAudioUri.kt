/*
 * Passes writeHomeExportToDownloads a writer that downloads the source's url straight into its
 * output stream; callers must pass a HomeAudioSource.Plain because of the cast.
 */
package com.bean.client.home.ui

import android.content.Context
import android.net.Uri

internal suspend fun HomeListFragment.exportHomeConversationAudioUri(
    context: Context,
    fileName: String,
    mimeType: String,
    source: HomeAudioSource,
): Uri = writeHomeExportToDownloads(context, fileName, mimeType) { outputStream ->
    downloadPlainHomeAudio(
        context,
        (source as HomeAudioSource.Plain).url,
        outputStream,
    )
}
