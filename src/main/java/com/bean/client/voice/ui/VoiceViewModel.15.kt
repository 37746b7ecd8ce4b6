package com.bean.client.voice.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.data.session.RecordingCompletionGate
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.recording.api.RecordingDurationLimitStore
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.recording.domain.RecordingPauseCause
import com.bean.client.recording.infra.RecordingLimitAlerter
import com.bean.client.records.domain.AnonymousRecordingPort
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.voice.domain.AsrPreviewWindowReducer
import com.bean.client.voice.domain.AsrPreviewWindowState
import com.bean.client.voice.domain.RecordingOrchestrator
import com.bean.client.voice.domain.VoiceSessionRuntimeReducer
import com.bean.client.voice.domain.VoiceSessionRuntimeState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VoiceViewModel(application: Application) : AndroidViewModel(application) {
    private val _state: MutableStateFlow<VoiceUiState>

    private val recordingOrchestrator: RecordingOrchestrator
    private val sessionController: RecordingSessionGate
    private val recordingPcmFileStore: RecordingPcmFileStore
    private val anonymousRecordingPort: AnonymousRecordingPort
    private val recordingDurationLimitStore: RecordingDurationLimitStore
    private val recordingLimitAlerter: RecordingLimitAlerter
    private lateinit var voiceSessionRuntimeState: VoiceSessionRuntimeState
    private var loginSessionAvailable = false
    private var anonymousBindInFlight = false
    private var autoStopRequested: Boolean = false
    private var guestRecordingLoginPromptRequested: Boolean = false
    private val firedLimitAlertKeys = mutableSetOf<String>()
    private var asrPreviewWindowState = AsrPreviewWindowState()
    private var activeMaxRecordingDurationMs: Long

    fun bindPendingAnonymousRecordingAfterLogin(reason: String) {
        if (!loginSessionAvailable || anonymousBindInFlight) return
        // Binding waits while full-audio completion is pending. It returns without work, so it
        // must be triggered again once completion ends.
        if (RecordingCompletionGate.isPending() || _state.value.fullAudioCompletionPending) {
            RecordingDiagnosticLogger.i(
                TAG,
                "event=anonymous_bind_deferred reason=$reason completionPending=true snapshot=${recordingDiagnosticSnapshot()}"
            )
            return
        }
        val pendingDetail = _state.value.pendingOpenRecordingDetail
            ?.takeIf { it.anonymousBindRequired && it.recordId.isNotBlank() }
            ?: return

        applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.anonymousBindStarted(voiceSessionRuntimeState))
        _state.update { it.copy(anonymousBindInProgress = true) }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=anonymous_bind_begin reason=$reason recordId=${pendingDetail.recordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}"
        )
        viewModelScope.launch {
            val result = anonymousRecordingPort.bindAnonymousRecord(pendingDetail.recordId)
            // The finished transition is applied before the result is checked, so the runtime
            // leaves the in-flight phase on both success and failure.
            applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.anonymousBindFinished(voiceSessionRuntimeState))
            result.onSuccess {
                applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.anonymousBindSucceeded(voiceSessionRuntimeState))
                _state.update {
                    it.copy(
                        errorMessage = getApplication<Application>().getString(R.string.voice_guest_anonymous_bind_success),
                        statusMessage = null,
                        pendingOpenRecordingDetail = pendingDetail.copy(anonymousBindRequired = false),
                        loginPromptVisible = false,
                        anonymousBindInProgress = false
                    )
                }
                RecordingDiagnosticLogger.i(
                    TAG,
                    "event=anonymous_bind_success reason=$reason recordId=${pendingDetail.recordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}"
                )
            }.onFailure { throwable ->
                _state.update {
                    it.copy(
                        errorMessage = userMessage(throwable),
                        loginPromptVisible = false,
                        anonymousBindInProgress = false
                    )
                }
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=anonymous_bind_failed reason=$reason recordId=${pendingDetail.recordId.takeLast(8)} message=${throwable.message.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}",
                    throwable
                )
            }
        }
    }

    private fun requestGuestLoginPrompt(reason: String) {
        if (guestRecordingLoginPromptRequested) return
        applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.guestLoginPromptRequested(voiceSessionRuntimeState))
        _state.update {
            it.copy(
                errorMessage = null,
                statusMessage = getApplication<Application>().getString(R.string.voice_guest_login_required_hint),
                loginPromptVisible = true
            )
        }
        RecordingDiagnosticLogger.i(
            TAG,
            "event=guest_login_prompt reason=$reason snapshot=${recordingDiagnosticSnapshot()}"
        )
    }

    private fun alertRecordingLimitOnce(
        key: String,
        title: String,
        foregroundMessage: String,
        notificationMessage: String,
        foregroundDialog: Boolean
    ) {
        // add returns false for a key already in the set, so a repeated limit key neither
        // re-notifies nor overwrites the current prompt or message.
        if (!firedLimitAlertKeys.add(key)) return
        recordingLimitAlerter.alert(key, title, notificationMessage)
        _state.update {
            if (foregroundDialog) {
                it.copy(
                    errorMessage = null,
                    limitWarningPrompt = RecordingLimitWarningPrompt(
                        key = key,
                        title = title,
                        message = foregroundMessage
                    )
                )
            } else {
                it.copy(errorMessage = foregroundMessage)
            }
        }
    }

    private fun requestAutoStop(
        reason: RealtimeAutoFinishReason,
        title: String,
        foregroundMessage: String,
        notificationMessage: String
    ) {
        val current = _state.value
        // Only the first request while recording goes through. Requests while not recording or
        // still preparing are dropped without setting the flag.
        if (autoStopRequested || !current.recording || current.preparing) return
        autoStopRequested = true
        // The auto-stop key is registered here so that a later alertRecordingLimitOnce call with
        // the same key is ignored and the alert fires only once.
        firedLimitAlertKeys += "auto_stop_${reason.wireValue}"
        recordingLimitAlerter.alert("auto_stop_${reason.wireValue}", title, notificationMessage)
        _state.update { it.copy(errorMessage = foregroundMessage, limitWarningPrompt = null) }
        if (reason == RealtimeAutoFinishReason.MAX_DURATION_LIMIT) {
            // At the duration limit, freeze capture and ask for confirmation before ending;
            // if freezing fails, stop right away.
            viewModelScope.launch {
                runCatching {
                    // The frozen time is clamped to the limit. For example, 3,600,450 ms elapsed
                    // against a 3,600,000 ms limit freezes at 3,600,000, so the shown time never
                    // passes the limit.
                    val frozenAtMs = minOf(sessionController.elapsedMs(), currentMaxRecordingDurationMs())
                    sessionController.pause(RecordingPauseCause.SYSTEM)
                    recordingOrchestrator.pauseRecorderCapture()
                    recordingOrchestrator.updateForegroundPaused(true, frozenAtMs)
                    // Flushing comes after capture is paused, so the PCM file holds exactly the
                    // audio up to the freeze point.
                    recordingPcmFileStore.flushSync()
                    frozenAtMs
                }.onSuccess { frozenAtMs ->
                    _state.update { current ->
                        if (current.recording && !current.activeRecordId.isNullOrBlank() && autoStopRequested) {
                            current.copy(
                                stopping = true,
                                elapsedMs = frozenAtMs,
                                pendingAutoStopEndConfirmation = PendingAutoStopEndConfirmation(reason)
                            )
                        } else {
                            current
                        }
                    }
                }.onFailure { throwable ->
                    RecordingDiagnosticLogger.e(
                        TAG,
                        "event=auto_stop_capture_freeze_failed reason=${reason.wireValue} message=${throwable.message.orEmpty()}",
                        throwable
                    )
                    // If any freeze step throws, the confirmation step is skipped and the
                    // recording stops at once.
                    stopRecording(source = RealtimeFinishSource.AUTO_LIMIT, reason = reason)
                }
            }
            return
        }
        // Reasons other than the duration limit stop immediately, without freezing or
        // confirmation.
        viewModelScope.launch {
            stopRecording(
                source = RealtimeFinishSource.AUTO_LIMIT,
                reason = reason
            )
        }
    }

    /**
     * This returns the snapshot taken for the session, not a fresh read from the store.
     */
    private fun currentMaxRecordingDurationMs(): Long = activeMaxRecordingDurationMs

    private fun snapshotRecordingDurationLimit(existingRecordId: String?) {
        // A null, empty or whitespace-only record id falls back to the current limit. A real id
        // uses the limit stored for that record, so resumed sessions keep their original cap.
        activeMaxRecordingDurationMs = existingRecordId
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let(recordingDurationLimitStore::maxRecordingMsForExisting)
            ?: recordingDurationLimitStore.currentMaxRecordingMs()
    }

    private fun startAsrPreviewWindow(reason: String, elapsedMs: Long): Boolean {
        val reduction = AsrPreviewWindowReducer.startRequested(
            state = asrPreviewWindowState,
            snapshot = asrPreviewSnapshot(),
            reason = reason,
            elapsedMs = elapsedMs,
            providerSupported = false
        )
        asrPreviewWindowState = reduction.state
        // The window counts as started only if the effects report acceptance. A rejected start
        // leaves the expired flag and timer untouched.
        val accepted = applyAsrPreviewEffects(reduction.effects)
        if (accepted) {
            // The live line is sealed at the same elapsedMs before the window is marked accepted,
            // so text from before the restart is closed off first.
            sealRealtimeLiveLineBeforePreviewRestart(reason, elapsedMs)
            asrPreviewWindowState = AsrPreviewWindowReducer.startAccepted(
                state = asrPreviewWindowState,
                elapsedMs = elapsedMs
            )
            // The expired flag is cleared before the new expiry is scheduled, so a stale flag
            // cannot outlive the restart.
            _state.update { current -> current.copy(asrPreviewWindowExpired = false) }
            scheduleAsrPreviewWindowExpiry(reason)
        }
        return accepted
    }

    private fun startAsrPreviewAtRecordingStart() {
        startAsrPreviewWindow(
            reason = "RECORDING_STARTED",
            elapsedMs = 0L
        )
    }

    private fun sealRealtimeLiveLineBeforePreviewRestart(
        reason: String,
        elapsedMs: Long
    ) {
        sealRealtimeLiveLineAtBoundary(
            reason = reason,
            elapsedMs = elapsedMs,
            logEvent = "asr_preview_live_line_sealed"
        )
    }

    companion object {
        private const val TAG = "VoiceViewModel"
    }
}
