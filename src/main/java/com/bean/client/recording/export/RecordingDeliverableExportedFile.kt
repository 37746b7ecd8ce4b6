/*
 * Holds the URI, file name, MIME type and optional share URI of one exported file.
 */
package com.bean.client.recording.export

import android.net.Uri

data class RecordingDeliverableExportedFile(
    val uri: Uri,
    val fileName: String,
    val mimeType: String,
    val shareUri: Uri? = null
)
