/*
 * Downloads history audio from a URL straight into an output that the fragment's writeToDownloads
 * opens, and returns the resulting URI with the given MIME type.
 */
package com.bean.client.history.ui

import com.bean.client.history.ui.HistoryListFragment.HistoryExportedFile

internal class PlainHistoryAudioDownload(
        private val fragment: HistoryListFragment,
        private val url: String,
        private val fileName: String,
        private val mimeType: String,
) {
    operator fun invoke(): HistoryExportedFile =
            HistoryExportedFile(
                    uri =
                            fragment.writeToDownloads(fileName, mimeType) { output ->
                                fragment.downloadPlainHistoryAudioTo(url, output)
                            },
                    mimeType = mimeType,
            )
}
