/*
 * Waveform level and scroll flag for the mini bar, produced by VoiceMiniBarDisplayPolicy.wave.
 */
package com.bean.client.ui.main

data class VoiceMiniBarWaveUi(
    val level: Float,
    val scrolling: Boolean,
)
