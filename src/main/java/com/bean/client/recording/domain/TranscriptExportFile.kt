/*
 * A plain class, so equality is by instance, never by byte contents.
 */
package com.bean.client.recording.domain

class TranscriptExportFile(
    val fileName: String?,
    val mimeType: String?,
    val bytes: ByteArray,
)
