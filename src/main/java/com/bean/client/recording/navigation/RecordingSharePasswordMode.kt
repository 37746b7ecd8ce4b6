/*
 * Lists three password modes for a share, each paired with its apiValue string.
 */
package com.bean.client.recording.navigation

enum class RecordingSharePasswordMode(
    val apiValue: String,
) {
    None("NONE"),
    Persistent("PERSISTENT"),
    OneTime("ONE_TIME"),
}
