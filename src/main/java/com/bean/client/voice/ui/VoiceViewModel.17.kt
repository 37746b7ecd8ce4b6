package com.bean.client.voice.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bean.client.audio.infra.RecordingAudioQuality
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.recording.infra.RecordingPauseAlerter
import com.bean.client.voice.domain.RecordingOrchestrator
import com.bean.client.voice.domain.usecase.ResumeVoiceRecordingUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VoiceViewModel(
    application: Application,
    private val sessionController: RecordingSessionGate,
    private val recordingOrchestrator: RecordingOrchestrator,
    private val resumeVoiceRecording: ResumeVoiceRecordingUseCase
) : AndroidViewModel(application) {
    /**
     * Set before the recovery job launches and cleared in its finally, so only one route recovery
     * runs at a time.
     */
    private var routeRecoveryInFlight = false
    private val _state = MutableStateFlow(VoiceUiState())

    companion object

    // Runs once realtime capture has resumed after a pause.
    private fun onRealtimeResumedAfterPause(continuePreview: Boolean, reason: String) {
        // Because of short-circuit evaluation, the preview starts only when continuePreview is
        // true, and the hint is set only if that start fails.
        if (continuePreview && !startAsrPreviewWindow("CONTINUE_PREVIEW", sessionController.elapsedMs())) {
            _state.update {
                it.copy(statusHint = "预览启动失败，请稍后重试。")
            }
        }
        requestVolcUpload("resume_after_pause")
        RecordingDiagnosticLogger.i("VoiceViewModel", "event=realtime_resume_after_pause reason=$reason snapshot=${recordingDiagnosticSnapshot()}")
    }

    private fun resumeAfterSystemInterruption() {
        val now = _state.value
        // When the use case declines, nothing changes apart from the log entry.
        if (!resumeVoiceRecording.resumeAfterSystem(now.recording, now.paused, now.preparing)) {
            RecordingDiagnosticLogger.i("VoiceViewModel", "event=system_resume_skip snapshot=${recordingDiagnosticSnapshot()}")
            return
        }
        _state.update {
            it.copy(
                paused = false,
                statusHint = getApplication<Application>().getString(R.string.voice_system_resumed)
            )
        }
        resumeRealtimeAfterPause("SYSTEM_RESUME")
        RecordingDiagnosticLogger.i("VoiceViewModel", "event=system_resume_applied snapshot=${recordingDiagnosticSnapshot()}")
    }

    /**
     * The in-flight check sits apart from canContinueRouteRecovery so the recovery itself can
     * recheck state mid-run, while the flag is already true.
     */
    private fun shouldRecoverCaptureAfterRouteChange(): Boolean =
        canContinueRouteRecovery() && !routeRecoveryInFlight

    private fun canContinueRouteRecovery(): Boolean {
        val now = _state.value
        return now.recording &&
            !now.paused &&
            !now.preparing &&
            !sessionController.startInFlight &&
            !sessionController.stopInFlight &&
            recordingOrchestrator.hasRecorder
    }

    // Pauses and releases the recorder, then restarts it so capture follows the new audio route.
    private fun recoverCaptureAfterRouteChange(hint: String?) {
        if (!shouldRecoverCaptureAfterRouteChange()) {
            RecordingDiagnosticLogger.i("VoiceViewModel", "event=route_recovery_skip hint=${hint.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}")
            return
        }
        routeRecoveryInFlight = true
        RecordingDiagnosticLogger.w("VoiceViewModel", "event=route_recovery_begin hint=${hint.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}")
        val job = launchInRecordingScope("route_recovery") {
            try {
                recordingOrchestrator.configureRecordingAudioSession("route_recovery_begin")
                // Amplitude and audio quality are reset so the old route's levels are not shown
                // while capture is switched.
                _state.update {
                    it.copy(
                        statusHint = hint ?: getApplication<Application>().getString(R.string.voice_route_switching),
                        amplitude = 0.0f,
                        audioQuality = RecordingAudioQuality.initial()
                    )
                }
                stampAmplitudeThrottleFromForcedUi(0.0f)
                resetAudioQuality()
                alertRecordingPauseIfBackground(RecordingPauseAlerter.Kind.BackgroundRouteChange, hint)
                // Without a recorder, only the UI reset and the background alert happen; the flag
                // is still cleared in finally.
                if (recordingOrchestrator.hasRecorder) {
                    recordingOrchestrator.setRecorderPaused(true)
                    delay(250L)
                    // State is checked again after each suspension, because a pause, stop or new
                    // start may have happened during the delay.
                    if (canContinueRouteRecovery()) {
                        recordingOrchestrator.stopRecorder()
                        delay(750L)
                        val state = _state.value
                        // This recheck does not require hasRecorder, unlike
                        // canContinueRouteRecovery, since the recorder was just stopped; isBusy
                        // covers the session controller.
                        if (state.recording && !state.paused && !state.preparing && !sessionController.isBusy()) {
                            recordingOrchestrator.configureRecordingAudioSession("route_recovery_restart")
                            val restarted = restartCurrentPcmRecorderAfterRouteChange(usingOffline = state.usingOfflineRecognizer)
                            if (restarted) {
                                recordingOrchestrator.configureRecordingAudioSession("route_recovery_success")
                                requestVolcUpload("route_recovery_success")
                                recordingOrchestrator.markRouteRecovered()
                                _state.update {
                                    it.copy(
                                        statusHint = hint ?: getApplication<Application>().getString(R.string.voice_route_switched)
                                    )
                                }
                                RecordingDiagnosticLogger.i("VoiceViewModel", "event=route_recovery_success hint=${hint.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}")
                            } else {
                                _state.update {
                                    it.copy(
                                        statusHint = getApplication<Application>().getString(R.string.voice_mic_open_failed)
                                    )
                                }
                                RecordingDiagnosticLogger.e("VoiceViewModel", "event=route_recovery_recorder_failed hint=${hint.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}")
                            }
                        }
                    }
                }
            } finally {
                routeRecoveryInFlight = false
                RecordingDiagnosticLogger.i("VoiceViewModel", "event=route_recovery_end snapshot=${recordingDiagnosticSnapshot()}")
            }
        }
        // A null job means the block never ran and its finally will not clear the flag, so it is
        // cleared here; otherwise every later route change would be skipped.
        if (job == null) {
            routeRecoveryInFlight = false
        }
    }

    /**
     * Makes at most two start attempts, with a stop and a 450 ms wait between them. It gives up
     * without retrying once recording can no longer continue.
     */
    private suspend fun restartCurrentPcmRecorderAfterRouteChange(usingOffline: Boolean): Boolean {
        if (startCurrentPcmRecorder(usingOffline = usingOffline)) return true
        RecordingDiagnosticLogger.w("VoiceViewModel", "event=route_recovery_retry_after_first_failure snapshot=${recordingDiagnosticSnapshot()}")
        recordingOrchestrator.stopRecorder()
        delay(450L)
        if (!canContinueRouteRecovery()) return false
        recordingOrchestrator.configureRecordingAudioSession("route_recovery_retry")
        return startCurrentPcmRecorder(usingOffline = usingOffline)
    }

}
