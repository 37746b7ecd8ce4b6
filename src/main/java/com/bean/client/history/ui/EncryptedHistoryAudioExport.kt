/*
 * Copies a local audio file that the caller has already prepared for an encrypted history source
 * into Downloads through the fragment's copyFileToDownloads, and returns the new URI with a MIME
 * type. The export name comes from audioExportFileName, which gets the row plus the remote final
 * audio's file name and MIME type. The copy and the result both use the caller's mimeType, which
 * can differ from the remote one.
 */
package com.bean.client.history.ui

import com.bean.client.history.ui.HistoryListFragment.HistoryAudioSource
import com.bean.client.history.ui.HistoryListFragment.HistoryExportedFile
import com.bean.client.records.list.HomeRecordRow

import java.io.File

internal class EncryptedHistoryAudioExport(
        private val fragment: HistoryListFragment,
        private val row: HomeRecordRow,
        private val source: HistoryAudioSource.Encrypted,
        private val prepared: File,
        private val mimeType: String,
) {
    /**
     * The method is not suspend, so the copy runs on the calling thread, and anything thrown while
     * naming or copying reaches the caller.
     */
    operator fun invoke(): HistoryExportedFile =
            HistoryExportedFile(
                    uri =
                            fragment.copyFileToDownloads(
                                    source = prepared,
                                    fileName =
                                            fragment.audioExportFileName(
                                                    row = row,
                                                    remoteFileName =
                                                            source.finalAudio.fileName,
                                                    mimeType = source.finalAudio.mimeType,
                                            ),
                                    mimeType = mimeType,
                            ),
                    mimeType = mimeType,
            )
}
