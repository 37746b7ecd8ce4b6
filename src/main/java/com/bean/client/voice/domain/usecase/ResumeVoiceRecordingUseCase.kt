/*
 * Resumes a system-paused recording in two steps, the session gate first and then the recorder
 * capture, and puts the gate back into a system pause if capture cannot restart.
 */
package com.bean.client.voice.domain.usecase

import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.recording.domain.RecordingPauseCause
import com.bean.client.voice.domain.RecordingOrchestrator

import javax.inject.Inject

class ResumeVoiceRecordingUseCase @Inject constructor(
    private val sessionController: RecordingSessionGate,
    private val recordingOrchestrator: RecordingOrchestrator
) {
    fun resumeAfterSystem(
        recording: Boolean,
        paused: Boolean,
        preparing: Boolean
    ): Boolean {
        if (!recording || !paused || preparing || sessionController.stopInFlight) {
            return false
        }
        if (!sessionController.resume(RecordingPauseCause.SYSTEM)) {
            return false
        }
        // Capture failed after the gate had resumed, so the gate is paused again and the
        // foreground shows paused; the method returns false, just as when the guards or the gate
        // refuse.
        if (!recordingOrchestrator.resumeRecorderCapture()) {
            sessionController.pause(RecordingPauseCause.SYSTEM)
            recordingOrchestrator.updateForegroundPaused(
                paused = true,
                elapsedMs = sessionController.elapsedMs()
            )
            return false
        }
        recordingOrchestrator.updateForegroundPaused(
            paused = false,
            elapsedMs = sessionController.elapsedMs()
        )
        return true
    }
}
