/*
 * Holds an exported file's URI, name and MIME type, plus an optional share URI.
 */
package com.bean.client.files.ui

import android.net.Uri

data class DeliverableExportedFile(
    val uri: Uri,
    val fileName: String,
    val mimeType: String,
    val shareUri: Uri? = null,
)
