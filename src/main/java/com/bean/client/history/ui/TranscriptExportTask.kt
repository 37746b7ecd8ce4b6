/*
 * Writes a transcript export file that was already fetched for a row into Downloads through the
 * fragment, and returns the new URI with a MIME type.
 */
package com.bean.client.history.ui

import com.bean.client.history.ui.HistoryListFragment.HistoryExportedFile
import com.bean.client.recording.domain.TranscriptExportFile
import com.bean.client.records.list.HomeRecordRow

internal class TranscriptExportTask(
        private val fragment: HistoryListFragment,
        private val row: HomeRecordRow,
        private val file: TranscriptExportFile,
) {
    /**
     * exportMimeType gets the file's own MIME type and "text/plain"; the named arguments run in
     * their written order, so the write happens first.
     */
    operator fun invoke(): HistoryExportedFile =
            HistoryExportedFile(
                    uri = fragment.writeTranscriptExportToDownloads(row, file),
                    mimeType = fragment.exportMimeType(file.mimeType, "text/plain"),
            )
}
