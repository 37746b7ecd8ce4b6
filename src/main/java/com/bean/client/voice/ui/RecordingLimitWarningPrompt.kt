/*
 * Bundles a warning's key, title and message into one immutable value.
 */
package com.bean.client.voice.ui

data class RecordingLimitWarningPrompt(
    val key: String,
    val title: String,
    val message: String
)
