/*
 * Asks the view model for the imported file's duration in seconds, given both the cached file and
 * its Uri.
 */
package com.bean.client.history.ui

import android.net.Uri

import java.io.File

internal class ImportedDurationParser(
    private val model: HistoryViewModel,
    private val importedFile: File,
    private val uri: Uri,
) {
    operator fun invoke(): Long? {
        return model.importedFileDurationSeconds(importedFile, uri)
    }
}
