/*
 * Draws each voice UI state onto the recording FAB and, when the mini-bar binding exists, onto the
 * mini bar's timer, waveform and pause button. Fragment fields cache the last drawn elapsed time,
 * wave level and paused flag, so unchanged values skip their view updates.
 * MiniBarVisibilityCollector resets these caches when the bar hides.
 */
package com.bean.client.ui.main

import com.bean.client.R
import com.bean.client.voice.ui.VoiceUiState
import kotlinx.coroutines.flow.FlowCollector

internal class VoiceStateMiniBarCollector(
    private val fragment: MainShellFragment
) : FlowCollector<VoiceUiState> {
    override suspend fun emit(value: VoiceUiState) {
        // The FAB updates for every state, before the binding check, so it stays current even
        // while the mini bar is absent.
        fragment.updateVoiceFabRecordingState(
            recording = value.recording,
            preparing = value.preparing,
            paused = value.paused
        )

        // Without a mini-bar binding, all mini-bar work is skipped and the caches are left as they
        // are.
        val miniBarBinding = fragment.miniBarBinding ?: return
        val paused = value.paused
        // A null cache, as after a reset, counts as a change and forces every mini-bar part to
        // redraw.
        val pausedChanged = paused != fragment.miniLastPaused
        // The label also depends on paused, so toggling pause redraws it even when the elapsed
        // time is the same.
        if (value.elapsedMs != fragment.miniLastElapsedMs || pausedChanged) {
            miniBarBinding.miniTimer.text = VoiceMiniBarDisplayPolicy.label(
                elapsedMs = value.elapsedMs,
                paused = paused
            )
            fragment.miniLastElapsedMs = value.elapsedMs
        }

        val wave = VoiceMiniBarDisplayPolicy.wave(
            amplitude = value.amplitude,
            voiceDetected = value.audioQuality.voiceDetected,
            paused = paused
        )
        val lastWaveLevel = fragment.miniLastWaveLevel
        // Small moves are ignored: from a last level of 0.500, a new level of 0.504 differs by
        // 0.004, which is under 0.006, so nothing redraws, while 0.507 does redraw.
        val waveChanged = lastWaveLevel == null || kotlin.math.abs(wave.level - lastWaveLevel) >= 0.006f
        if (waveChanged || pausedChanged) {
            miniBarBinding.miniWave.setLevel(wave.level, wave.scrolling)
            fragment.miniLastWaveLevel = wave.level
        }

        if (pausedChanged) {
            // Restores full opacity, then shows the play icon with the resume label while paused
            // and the pause icon with the pause label otherwise.
            miniBarBinding.miniWave.alpha = 1f
            miniBarBinding.miniPause.setImageResource(
                if (paused) {
                    R.drawable.ic_voice_mini_play
                } else {
                    R.drawable.ic_voice_mini_pause
                }
            )
            miniBarBinding.miniPause.contentDescription = fragment.getString(
                if (paused) {
                    com.bean.client.feature.voice.R.string.voice_mini_bar_resume
                } else {
                    com.bean.client.feature.voice.R.string.voice_mini_bar_pause
                }
            )
            fragment.miniLastPaused = paused
        }
    }
}
