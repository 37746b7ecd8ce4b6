/*
 * A FileProvider that reports the type of every URI as application/octet-stream.
 */
package com.bean.client.recording.share

import android.net.Uri

import androidx.core.content.FileProvider

class RawPngShareProvider : FileProvider() {
    override fun getType(uri: Uri): String = "application/octet-stream"
}
