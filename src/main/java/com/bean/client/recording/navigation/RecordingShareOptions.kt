/*
 * Holds the optional password mode, password value and download flag for a recording share.
 */
package com.bean.client.recording.navigation

data class RecordingShareOptions(
    val passwordMode: RecordingSharePasswordMode? = null,
    val passwordValue: String? = null,
    val allowDownload: Boolean? = null,
)
