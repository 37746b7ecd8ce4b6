/*
 * Immutable value pairing line text with a whole-second timestamp and paused flag.
 */
package com.bean.client.voice.ui

internal data class LiveLinePayload(
    val timestampSec: Int,
    val text: String,
    val paused: Boolean
)
