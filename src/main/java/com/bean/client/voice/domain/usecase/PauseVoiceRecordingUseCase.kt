/*
 * Applies pause and resume requests to both the recording session gate and the recorder capture,
 * then reports the paused state and elapsed time to the foreground through the orchestrator. User
 * toggles go through the gate's debounced toggle first; system pauses act only on a recording that
 * is active, unpaused, not preparing and not stopping.
 */
package com.bean.client.voice.domain.usecase

import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.recording.domain.RecordingPauseCause
import com.bean.client.voice.domain.RecordingOrchestrator

import javax.inject.Inject

class PauseVoiceRecordingUseCase @Inject constructor(
    private val sessionController: RecordingSessionGate,
    private val recordingOrchestrator: RecordingOrchestrator
) {
    /**
     * Returns the new paused state, or null when the gate rejects the toggle. If resuming capture
     * fails, the gate is paused again with the user cause and true is returned, so callers still
     * see the recording as paused.
     */
    fun toggleUserPause(
        recording: Boolean,
        preparing: Boolean,
        currentlyPaused: Boolean,
        debounceMs: Long
    ): Boolean? {
        val nextPaused = sessionController.tryToggleUserPause(
            recording,
            preparing,
            currentlyPaused,
            debounceMs
        ) ?: return null
        if (nextPaused) {
            recordingOrchestrator.pauseRecorderCapture(keepMicrophoneWarm = true)
        } else if (!recordingOrchestrator.resumeRecorderCapture()) {
            sessionController.pause(RecordingPauseCause.USER)
            recordingOrchestrator.updateForegroundPaused(
                paused = true,
                elapsedMs = sessionController.elapsedMs()
            )
            return true
        }
        recordingOrchestrator.updateForegroundPaused(
            paused = nextPaused,
            elapsedMs = sessionController.elapsedMs()
        )
        return nextPaused
    }

    fun pauseFromSystem(
        recording: Boolean,
        paused: Boolean,
        preparing: Boolean
    ): Boolean {
        if (!recording || paused || preparing || sessionController.stopInFlight) {
            return false
        }
        sessionController.pause(RecordingPauseCause.SYSTEM)
        recordingOrchestrator.pauseRecorderCapture()
        recordingOrchestrator.updateForegroundPaused(
            paused = true,
            elapsedMs = sessionController.elapsedMs()
        )
        return true
    }
}
