/*
 * Describes an exported file by content Uri and MIME type, with an optional name and share Uri.
 */
package com.bean.client.recording.ui

import android.net.Uri

internal data class RecordingExportedFile(
    val uri: Uri,
    val mimeType: String,
    val fileName: String = "",
    val shareUri: Uri? = null
)
