/*
 * Holds a waveform display level and whether the wave keeps scrolling.
 */
package com.bean.client.voice.ui

data class RecordingWaveUi(
    val level: Float,
    val scrolling: Boolean
)
