/*
 * Share settings returned after an update, with every field nullable.
 */
package com.bean.client.recording.share

data class RecordingShareSettingsUpdate(
    val newPassword: String? = null,
    val passwordMode: String? = null,
    val allowDownload: Boolean? = null,
)
