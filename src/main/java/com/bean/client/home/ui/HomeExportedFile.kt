/*
 * Describes an exported file by its URI, MIME type and name; shareUri is optional.
 */
package com.bean.client.home.ui

import android.net.Uri

internal data class HomeExportedFile(
    val uri: Uri,
    val mimeType: String,
    val fileName: String,
    val shareUri: Uri? = null,
)
