package com.bean.client.voice.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bean.client.asr.api.RealtimeAsrControlAction
import com.bean.client.asr.api.RealtimeAsrControlMode
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.domain.VoiceTranscriptEngine
import com.bean.client.audio.infra.RecordingAudioQuality
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.recording.infra.RecordingPauseAlerter
import com.bean.client.voice.domain.AsrPreviewWindowEffect
import com.bean.client.voice.domain.AsrPreviewWindowReducer
import com.bean.client.voice.domain.AsrPreviewWindowSnapshot
import com.bean.client.voice.domain.AsrPreviewWindowState
import com.bean.client.voice.domain.usecase.PauseVoiceRecordingUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// This file shows one section of the VoiceViewModel class: the ASR preview window controls,
// the pause and resume handling, and the live line sealing. Members declared in other
// sections are listed below, with the signatures this section relies on:
//
// private fun launchInRecordingScope(reason: String, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job
// private fun alertRecordingPauseIfBackground(kind: RecordingPauseAlerter.Kind, s: String? = null)
// fun recordingDiagnosticSnapshot(): String
// private fun resetAudioQuality()
// private fun scheduleAsrPreviewWindowExpiry(reason: String)
// private fun cancelAsrPreviewWindowExpiryJob()
// private fun stampAmplitudeThrottleFromForcedUi(value: Float)
// private fun publishFinalTranscriptSegments()
// private fun transcriptEngineDiagnosticContext(): String
// fun scheduleVolcReconnect(forceReconnect: Boolean, afterReconnect: () -> Unit)
// fun isGuestLocalOnlyRecording(state: VoiceUiState = _state.value): Boolean
// private fun isGuestRealtimeAwaitingLogin(state: VoiceUiState): Boolean
// private fun startAsrPreviewWindow(reason: String, elapsedMs: Long): Boolean
// private fun sealRealtimeLiveLineBeforePreviewRestart(reason: String, elapsedMs: Long)
// private fun resumeRealtimeAfterPauseCallback(restartAsrPreviewWindow: Boolean, model: VoiceViewModel, reason: String)
class VoiceViewModel(
    application: Application,
    private val sessionController: RecordingSessionGate,
    private val asrStreamController: RealtimeAsrStream,
    private val pauseVoiceRecording: PauseVoiceRecordingUseCase,
    private val transcriptEngine: VoiceTranscriptEngine,
) : AndroidViewModel(application) {
    private val _state = MutableStateFlow(VoiceUiState())
    private var autoStopRequested: Boolean = false
    private var forceNextRealtimeSegmentStartFromTimer: Boolean = false
    private var realtimePartialStartSec: Int = 0
    private var asrPreviewWindowState: AsrPreviewWindowState = AsrPreviewWindowState()
    private var realtimePartialLine: String = ""

    /**
     * 把当前实时草稿封口为 FINAL 展示段。
     * 这里只写端侧展示段，不向服务端补发 ASR final。
     */
    private fun sealRealtimeLiveLineAtBoundary(
        reason: String,
        elapsedMs: Long,
        logEvent: String,
    ) {
        val current = _state.value
        // Prefers the in-memory partial line and falls back to the published live line; the result
        // is trimmed, and a blank result returns before anything is committed or the timer flag is
        // set.
        val text = (realtimePartialLine.takeIf { !it.isBlank() } ?: current.liveTranscriptLine)
            .trim()
        if (text.isBlank()) {
            return
        }
        // Zero counts as unset at each step, so a segment that really began at second 0 falls
        // through to the next source. Example: with both starts at 0 and elapsedMs = 12_345,
        // startSec is 12.
        val startSec = realtimePartialStartSec.takeIf { it > 0 }
            ?: current.liveSegmentStartSec.takeIf { it > 0 }
            ?: (elapsedMs / 1_000L).toInt().coerceAtLeast(0)
        val before = transcriptEngine.segments.size
        val committed = transcriptEngine.appendFinalSegmentForDisplay(text, startSec)
        publishFinalTranscriptSegments()
        // Set only after a non-blank line was sealed, so the next realtime segment takes its start
        // from the timer.
        forceNextRealtimeSegmentStartFromTimer = true
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=$logEvent" +
                " reason=$reason" +
                " committed=$committed" +
                " chars=${text.length}" +
                " startSec=$startSec" +
                " segments=$before->${transcriptEngine.segments.size}" +
                " ${transcriptEngineDiagnosticContext()}",
        )
    }

    private fun stopAsrPreviewWindow(
        reason: String,
        elapsedMs: Long = sessionController.elapsedMs(),
    ) {
        // Returns early when the control was not sent, including whenever the offline recognizer
        // is in use. The window state and the expiry job then stay as they were. A blank reason is
        // sent as CLIENT_WINDOW_EXPIRED.
        if (!sendAsrControl(
                action = RealtimeAsrControlAction.STOP,
                mode = RealtimeAsrControlMode.OFF,
                reason = reason.ifBlank { "CLIENT_WINDOW_EXPIRED" },
                elapsedMs = elapsedMs,
            )
        ) {
            return
        }
        asrPreviewWindowState = AsrPreviewWindowReducer.stopAccepted(asrPreviewWindowState)
        cancelAsrPreviewWindowExpiryJob()
    }

    private fun enterAsrPreview() {
        val current = _state.value
        val elapsedMs = sessionController.elapsedMs()
        // Computed before the block check so that, when blocked, the reducer's UI effects can
        // still be applied below.
        val requested = AsrPreviewWindowReducer.startRequested(
            state = asrPreviewWindowState,
            snapshot = asrPreviewSnapshot(current),
            reason = "TAB_ENTER",
            elapsedMs = elapsedMs,
            false,
        )
        val blockReason = AsrPreviewWindowReducer.manualBlockReason(asrPreviewSnapshot(current))
        val expired = asrPreviewWindowState.expired
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=manual_asr_preview_click action=enter blockReason=${blockReason ?: "-"} expired=$expired" +
                " snapshot=${recordingDiagnosticSnapshot()}",
        )
        if (blockReason != null) {
            // The blocked path applies only the effects; asrPreviewWindowState is not replaced.
            applyAsrPreviewEffects(requested.effects)
            return
        }
        // No effects means nothing is sent and the existing window state, including its expired
        // flag, is kept.
        if (requested.effects.isEmpty()) {
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=manual_asr_preview_click action=enter_preserve_expired_state" +
                    " snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        // Assigned before the effects run because a SendStop effect applies stopAccepted to this
        // field, not to the local result.
        asrPreviewWindowState = requested.state
        val started = applyAsrPreviewEffects(requested.effects)
        if (started) {
            // One elapsedMs is used for the seal, for startAccepted and for the request, so all
            // three share a timestamp.
            sealRealtimeLiveLineBeforePreviewRestart(
                reason = "TAB_ENTER",
                elapsedMs = elapsedMs,
            )
            asrPreviewWindowState = AsrPreviewWindowReducer.startAccepted(
                state = asrPreviewWindowState,
                startedAtElapsedMs = elapsedMs,
            )
            _state.update {
                it.copy(asrPreviewExpired = false)
            }
            scheduleAsrPreviewWindowExpiry("TAB_ENTER")
        } else {
            // On failure startAccepted is skipped and no expiry is scheduled; the requested state
            // stays in place.
            _state.update { it.copy(errorText = "预览启动失败，请稍后重试。") }
        }
    }

    private fun continueAsrPreview() {
        val blockReason = manualAsrPreviewBlockReason()
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=manual_asr_preview_click action=continue blockReason=${blockReason ?: "-"}" +
                " snapshot=${recordingDiagnosticSnapshot()}",
        )
        if (blockReason != null) {
            return
        }
        val started = startAsrPreviewWindow(
            reason = "CONTINUE_PREVIEW",
            elapsedMs = sessionController.elapsedMs(),
        )
        if (!started) {
            _state.update { it.copy(errorText = "预览启动失败，请稍后重试。") }
        }
    }

    private fun leaveAsrPreview() {
        val elapsedMs = sessionController.elapsedMs()
        // Only the resume control is recorded; nothing is sent on the live stream and the window
        // state and expiry job are left untouched, as the log event says.
        asrStreamController.updateResumeAsrControl(
            action = RealtimeAsrControlAction.STOP,
            mode = RealtimeAsrControlMode.OFF,
            reason = "TAB_LEAVE",
            elapsedMs = elapsedMs,
        )
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=manual_asr_preview_click action=leave_control_skipped" +
                " snapshot=${recordingDiagnosticSnapshot()}",
        )
    }

    private fun manualAsrPreviewBlockReason(): String? {
        val current = _state.value
        val blockReason = AsrPreviewWindowReducer.manualBlockReason(asrPreviewSnapshot(current))
        if (blockReason != null) {
            // Sets errorText as a side effect whenever a block reason exists.
            _state.update { it.copy(errorText = "当前无法切换 ASR 预览。") }
        }
        return blockReason
    }

    private fun asrPreviewSnapshot(current: VoiceUiState = _state.value): AsrPreviewWindowSnapshot =
        AsrPreviewWindowSnapshot(
            recording = current.recording,
            preparing = current.preparing,
            usingOfflineRecognizer = current.usingOfflineRecognizer,
            isGuestLocalOnly = isGuestLocalOnlyRecording(current),
            isAwaitingLoginRealtime = isGuestRealtimeAwaitingLogin(current),
            hasRealtimeStream = asrStreamController.hasStream(),
        )

    /**
     * Returns true when any SendStart or SendStop control was sent, so callers also get true for a
     * sent stop.
     */
    private fun applyAsrPreviewEffects(effects: List<AsrPreviewWindowEffect>): Boolean {
        var previewStarted = false
        effects.forEach { effect ->
            when (effect) {
                is AsrPreviewWindowEffect.SendStart -> {
                    val sent = sendAsrControl(
                        action = RealtimeAsrControlAction.START,
                        mode = RealtimeAsrControlMode.PREVIEW,
                        reason = effect.reason,
                        elapsedMs = effect.elapsedMs,
                    )
                    previewStarted = previewStarted || sent
                }
                AsrPreviewWindowEffect.ShowExpired -> _state.update {
                    it.copy(asrPreviewExpired = true)
                }
                AsrPreviewWindowEffect.ShowStartFailed -> _state.update {
                    it.copy(errorText = "预览启动失败，请稍后重试。")
                }
                AsrPreviewWindowEffect.ShowUnavailable -> _state.update {
                    it.copy(errorText = "当前无法切换 ASR 预览。")
                }
                is AsrPreviewWindowEffect.SendStop -> {
                    val sent = sendAsrControl(
                        action = RealtimeAsrControlAction.STOP,
                        mode = RealtimeAsrControlMode.OFF,
                        reason = effect.reason,
                        elapsedMs = effect.elapsedMs,
                    )
                    // The window is marked stopped and its expiry cancelled only once the stop was
                    // actually sent.
                    if (sent) {
                        asrPreviewWindowState = AsrPreviewWindowReducer.stopAccepted(asrPreviewWindowState)
                        cancelAsrPreviewWindowExpiryJob()
                    }
                    previewStarted = previewStarted || sent
                }
            }
        }
        return previewStarted
    }

    private fun sendAsrControl(
        action: RealtimeAsrControlAction,
        mode: RealtimeAsrControlMode,
        reason: String,
        elapsedMs: Long,
    ): Boolean {
        // With the offline recognizer nothing is recorded or sent.
        if (_state.value.usingOfflineRecognizer) {
            return false
        }
        // The resume control is recorded before the send and kept even when the send fails.
        // Negative elapsed times are clamped to 0 for both calls, though the log shows the raw
        // value.
        asrStreamController.updateResumeAsrControl(
            action = action,
            mode = mode,
            reason = reason,
            elapsedMs = elapsedMs.coerceAtLeast(0L),
        )
        val sent = asrStreamController.sendAsrControl(
            action = action,
            mode = mode,
            reason = reason,
            elapsedMs = elapsedMs.coerceAtLeast(0L),
        )
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=asr_control_ui action=$action mode=$mode reason=$reason sent=$sent" +
                " elapsedMs=$elapsedMs snapshot=${recordingDiagnosticSnapshot()}",
        )
        return sent
    }

    private fun togglePause() {
        val current = _state.value
        // Pausing is not toggled while an auto stop is requested or awaiting end confirmation.
        if (autoStopRequested || current.pendingAutoStopEndConfirmation != null) {
            return
        }
        // A null result means no pause change applies, so the UI and stream are left alone.
        val paused = pauseVoiceRecording.toggleUserPause(
            recording = current.recording,
            preparing = current.preparing,
            paused = current.paused,
            frameInterval = 350L,
        ) ?: return
        // Pausing zeroes amplitude and resets audio quality; resuming keeps the current values.
        _state.update {
            it.copy(
                paused = paused,
                amplitude = if (paused) 0f else it.amplitude,
                audioQuality = if (paused) RecordingAudioQuality.initial() else it.audioQuality,
            )
        }
        if (paused) stampAmplitudeThrottleFromForcedUi(0f)
        if (paused) {
            resetAudioQuality()
            sendRealtimePause(reason = "USER_PAUSE")
        } else {
            // A user resume also asks for the preview window to restart; other callers default to
            // false.
            resumeRealtimeAfterPause(reason = "USER_RESUME", restartAsrPreviewWindow = true)
        }
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=user_toggle_pause paused=$paused snapshot=${recordingDiagnosticSnapshot()}",
        )
    }

    /**
     * 系统音频中断：进入暂停态，与 [togglePause] 共用 pauseVoiceRecording。
     */
    private fun pauseFromSystemInterruption() {
        val current = _state.value
        // When pauseFromSystem declines, nothing changes and only a skip is logged.
        if (!pauseVoiceRecording.pauseFromSystem(
                recording = current.recording,
                paused = current.paused,
                preparing = current.preparing,
            )
        ) {
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=system_pause_skip snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        _state.update {
            it.copy(
                paused = true,
                amplitude = 0f,
                audioQuality = RecordingAudioQuality.initial(),
                errorText = getApplication<Application>().getString(R.string.voice_system_interrupted),
            )
        }
        stampAmplitudeThrottleFromForcedUi(0f)
        resetAudioQuality()
        // Uses the same pause path as a user pause, plus the interruption message and a background
        // alert.
        alertRecordingPauseIfBackground(RecordingPauseAlerter.Kind.BackgroundAudioInterruption)
        sendRealtimePause(reason = "SYSTEM_PAUSE")
        RecordingDiagnosticLogger.w(
            "VoiceViewModel",
            "event=system_pause_applied snapshot=${recordingDiagnosticSnapshot()}",
        )
    }

    /**
     * Offline, guest local-only or stream-less sessions skip both the seal and the stream pause.
     */
    private fun sendRealtimePause(reason: String) {
        if (_state.value.usingOfflineRecognizer) return
        if (isGuestLocalOnlyRecording()) return
        if (!asrStreamController.hasStream()) {
            return
        }
        val elapsedMs = sessionController.elapsedMs()
        // The live line is sealed on the calling thread before the IO launch, with the same
        // elapsedMs later passed to pauseStream.
        sealRealtimeLiveLineAtBoundary(
            reason = reason,
            elapsedMs = elapsedMs,
            logEvent = "realtime_pause_live_line_sealed",
        )
        // pauseStream runs on the IO dispatcher; its result is only logged.
        launchInRecordingScope(
            reason = "realtime_pause",
            context = Dispatchers.IO,
        ) {
            val accepted = asrStreamController.pauseStream(
                reason = reason,
                elapsedMs = elapsedMs,
            )
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=realtime_pause_sent accepted=$accepted reason=$reason elapsedMs=$elapsedMs " +
                    "snapshot=${recordingDiagnosticSnapshot()}",
            )
        }
    }

    private fun resumeRealtimeAfterPause(
        reason: String,
        restartAsrPreviewWindow: Boolean = false,
    ) {
        // Same guards as the pause path, so a session that never sent a realtime pause does not
        // reconnect.
        if (_state.value.usingOfflineRecognizer) return
        if (isGuestLocalOnlyRecording()) return
        if (!asrStreamController.hasStream()) return
        // Resume always forces a reconnect; the pause-resume callback runs only after it.
        scheduleVolcReconnect(
            forceReconnect = true,
            afterReconnect = {
                resumeRealtimeAfterPauseCallback(restartAsrPreviewWindow, this, reason)
            }
        )
    }

}
