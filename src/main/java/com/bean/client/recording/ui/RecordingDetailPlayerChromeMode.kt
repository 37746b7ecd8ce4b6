/*
 * Three display modes for the detail player controls, picked by RecordingDetailPlayerChromePolicy.
 */
package com.bean.client.recording.ui

internal enum class RecordingDetailPlayerChromeMode {
    EXPANDED,
    MINI,
    RETRACTED
}
