/*
 * Has the view model copy the Uri's content into the cache and passes back its nullable File.
 */
package com.bean.client.history.ui

import android.net.Uri

import java.io.File

internal class ImportedFileCopier(
    private val model: HistoryViewModel,
    private val uri: Uri,
) {
    operator fun invoke(): File? {
        return model.copyImportedFileToCache(uri)
    }
}
