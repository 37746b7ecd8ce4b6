/*
 * Shows or hides the voice mini bar for each emitted flag, and when hiding it resets the
 * fragment's cached mini-bar values.
 */
package com.bean.client.ui.main

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class MiniBarVisibilityCollector(
    private val fragment: MainShellFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.binding.voiceMiniBar.root.visibility = if (value) View.VISIBLE else View.GONE
        if (!value) {
            // After this reset, the next state's paused value differs from the null cache, so
            // VoiceStateMiniBarCollector redraws the timer, the wave and the pause button.
            fragment.miniLastElapsedMs = Long.MIN_VALUE
            fragment.miniLastWaveLevel = null
            fragment.miniLastPaused = null
        }
    }
}
