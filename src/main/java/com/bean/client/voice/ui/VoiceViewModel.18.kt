package com.bean.client.voice.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.domain.VoiceTranscriptEngine
import com.bean.client.audio.infra.RecordingAudioQuality
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.session.RecordingCompletionGate
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.recording.api.RecordingDurationLimitStore
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.recording.domain.RecordingPauseCause
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RealtimeSession
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.voice.domain.RecordingOrchestrator
import com.bean.client.voice.domain.VoiceActiveRecordingCompletionCoordinator
import com.bean.client.voice.domain.VoiceRecordingStopPolicy
import com.bean.client.voice.domain.VoiceSessionRuntimeReducer
import com.bean.client.voice.domain.VoiceSessionRuntimeState
import com.bean.client.voice.domain.usecase.StopVoiceRecordingResult
import com.bean.client.voice.domain.usecase.StopVoiceRecordingUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong

class VoiceViewModel(
    private val application: Application,
) : AndroidViewModel(application) {

    companion object

    private var durationJob: Job? = null
    private var networkRecoveryInFlight: Boolean = false
    private var volcReconnectInFlight: Boolean = false
    private var routeRecoveryInFlight: Boolean = false
    private var volcUploadWorkerJob: Job? = null
    @Volatile
    private var volcUploadHoldUntilElapsedMs: Long = 0L
    private var volcRealtimeUnrecoverable: Boolean = false
    @Volatile
    private var deferredVoiceEntryAfterStop: DeferredVoiceEntry? = null
    private var activeAnonymousRecordId: String? = null
    private var guestPendingSessionTypeId: Int? = null
    private var loginSessionAvailable: Boolean = false
    private var activeRealtimeSession: RealtimeSession? = null
    private var activeRecordingSessionScope: RecordingSessionScope? = null
    private lateinit var sessionController: RecordingSessionGate

    private lateinit var asrStreamController: RealtimeAsrStream

    private lateinit var recordingOrchestrator: RecordingOrchestrator

    private lateinit var activeRecordingCompletion: VoiceActiveRecordingCompletionCoordinator

    private lateinit var stopVoiceRecording: StopVoiceRecordingUseCase

    private lateinit var recordingPcmFileStore: RecordingPcmFileStore

    private lateinit var recordingDurationLimitStore: RecordingDurationLimitStore

    internal lateinit var _state: MutableStateFlow<VoiceUiState>

    private lateinit var transcriptEngine: VoiceTranscriptEngine

    internal lateinit var voiceSessionRuntimeState: VoiceSessionRuntimeState

    private val capturedAudioByteCount = AtomicLong(0L)

    private fun stopRecording(
        finishSource: RealtimeFinishSource = RealtimeFinishSource.MANUAL_BUTTON,
        autoFinishReason: RealtimeAutoFinishReason = RealtimeAutoFinishReason.NONE,
        businessScopeAfterStop: RecordingBusinessScope? = null,
    ) {
        // The business scope is written before any early return, so it is kept even when the stop
        // is ignored below.
        businessScopeAfterStop?.let { scope ->
            _state.update { it.copy(recordingBusinessScope = scope) }
        }
        val idleCtl = _state.value
        // Without an active record there is nothing to stop, so this is a no-op.
        val activeId = idleCtl.activeRecordId ?: return
        // While an auto-stop end confirmation is pending, only AUTO_LIMIT may finish the
        // recording. Manual and other sources are logged and dropped.
        if (
            idleCtl.pendingAutoStopEndConfirmation != null &&
            finishSource != RealtimeFinishSource.AUTO_LIMIT
        ) {
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=stop_ignored_auto_stop_confirmation_pending recordId=${activeId.takeLast(8)} finishSource=${finishSource.wireValue}",
            )
            return
        }
        val capturedBytes = capturedAudioByteCount.get()
        val persistedBytes = activeRecordingCompletion.localAudioBytes(activeId)
        // This check runs before tryBeginStop, so a stop rejected for missing audio never enters
        // the stop state and recording continues with only an error message.
        if (
            VoiceRecordingStopPolicy.shouldKeepRecordingForMissingAudio(
                finishSource = finishSource,
                autoFinishReason = autoFinishReason,
                frontendCapturedBytes = capturedBytes,
                localPersistedBytes = persistedBytes,
            )
        ) {
            _state.update {
                it.copy(
                    errorMessage = application.getString(R.string.voice_recording_too_short),
                )
            }
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=stop_kept_active reason=no_audio recordId=${activeId.takeLast(8)} capturedBytes=$capturedBytes persistedBytes=$persistedBytes",
            )
            return
        }
        // Past this gate, finishStop must be called on every path. The guest branch calls it
        // directly, and the finally block calls it for the launched stop. If the gate refuses, the
        // stop is silently dropped.
        if (!sessionController.tryBeginStop(idleCtl.recording, idleCtl.preparing)) return
        if (isGuestLocalOnlyRecording(idleCtl)) {
            sessionController.finishStop()
            requestGuestLoginPrompt("STOP_BEFORE_LOGIN")
            return
        }
        // This is computed from fields read before the state reset below, which clears
        // requiresAnonymousBinding in the UI state.
        val requiresAnonymousBinding =
            guestPendingSessionTypeId != null &&
                activeAnonymousRecordId == activeId &&
                !loginSessionAvailable
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=stop_click recordId=${activeId.takeLast(8)} finishSource=${finishSource.wireValue} autoFinishReason=${autoFinishReason.wireValue} snapshot=${recordingDiagnosticSnapshot()}",
        )
        val realtimeForClient = activeRealtimeSession
        // Each sent realtime frame covers 200 ms of audio.
        val clientElapsedMs =
            if (realtimeForClient != null) {
                asrStreamController.sentFrameSequence().coerceAtLeast(0L) * 200L
            } else {
                0L
            }.let { framed ->
                if (sessionController.pauseCause == RecordingPauseCause.SYSTEM) {
                    // While the pause cause is SYSTEM, the session clock is not read; the UI
                    // elapsed value stands in for it.
                    idleCtl.elapsedMs
                } else {
                    sessionController.elapsedMs()
                }.let { sys -> maxOf(idleCtl.elapsedMs, sys, framed) }
            }
        if (realtimeForClient != null) {
            asrStreamController.overrideClientElapsedForFinish(clientElapsedMs)
        }
        // Integer division truncates, so 2400 ms becomes 2 seconds and anything under 1000 ms
        // becomes 0.
        val clientDurationSec = (clientElapsedMs / 1000L).toInt().coerceAtLeast(0)
        VoiceMeetingTrace.trackRealtimeFinishClicked(activeId, realtimeForClient, clientDurationSec, clientElapsedMs, finishSource)
        val pendingDetail = pendingDetailForStop(activeId, idleCtl.homePrefillToolLabel, clientDurationSec, requiresAnonymousBinding)
        durationJob?.cancel()
        durationJob = null
        cancelAsrPreviewWindowExpiryJob()
        if (autoFinishReason == RealtimeAutoFinishReason.BACKGROUND_POLICY) {
            stopAsrPreviewWindow("BACKGROUND_POLICY", clientElapsedMs)
        }
        // The scope is captured before launching so that the identity checks below only null the
        // field if no newer session replaced it in the meantime.
        val recordingScope = activeRecordingSessionScope
        resetRecordedWordCounter()
        if (requiresAnonymousBinding) {
            // The completion gate opened here is cleared by invokeOnCompletion if the stop job
            // fails or is cancelled.
            RecordingCompletionGate.begin()
        }
        // The UI is reset at once, before any IO. keepReturnToHomeAfterStop carries the binding
        // flag until the finally block sets it back to false.
        _state.update { ui ->
            ui.copy(
                phase = VoiceScreenPhase.RECORDING,
                recording = false,
                paused = false,
                preparing = false,
                elapsedMs = 0L,
                audioLevel = 0f,
                audioQuality = RecordingAudioQuality.initial(),
                transcript = "",
                recordedWordCount = 0,
                homePrefillToolLabel = null,
                showRecordingDetail = false,
                pendingRecordingDetail = pendingDetail,
                keepReturnToHomeAfterStop = requiresAnonymousBinding,
                requiresAnonymousBinding = false,
                stopPending = false,
                errorMessage = null,
                postUploadSummaryRecordId = null,
                labelsUpdatedRecordId = null,
            )
        }
        resetRealtimeTranscriptState()
        syncGlobalBarVisibility()
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=stop_detail_open_requested recordId=${activeId.takeLast(8)} localSegments=${pendingDetail.localSegments.size} elapsedMs=$clientElapsedMs",
        )
        val stopJob =
            viewModelScope.launch(Dispatchers.IO) {
                var preserveLocalAudioForCompletion = false
                try {
                    // The order matters: stop the recorder, join the capture children, then flush
                    // the PCM store, so the preview is built from a file with no further writes
                    // pending.
                    recordingOrchestrator.stopRecorder()
                    recordingScope?.cancelAndJoinChildren("stop_recording")
                    if (activeRecordingSessionScope === recordingScope) {
                        activeRecordingSessionScope = null
                    }
                    durationJob = null
                    // A finished upload worker job is dropped, and a running one is kept for the
                    // flush below.
                    volcUploadWorkerJob = volcUploadWorkerJob?.takeIf { it.isActive }
                    networkRecoveryInFlight = false
                    volcReconnectInFlight = false
                    routeRecoveryInFlight = false
                    recordingPcmFileStore.flushSync()
                    materializeRecordingPreviewAudio(pendingDetail.localAudioFilePath)
                    RecordingDiagnosticLogger.i(
                        "VoiceViewModel",
                        "event=stop_local_capture_closed recordId=${activeId.takeLast(8)} localSegments=${pendingDetail.localSegments.size} elapsedMs=$clientElapsedMs",
                    )
                    if (!idleCtl.usingOfflineRecognizer) {
                        // The upload hold is cleared so the final flush is not deferred; this
                        // applies only to the online recognizer.
                        volcUploadHoldUntilElapsedMs = 0L
                        flushVolcUploadQueue("stop_recording")
                    }
                    val finishResult =
                        stopVoiceRecording(
                            recordId = activeId,
                            usingOffline = idleCtl.usingOfflineRecognizer,
                            clientRealtimeSession = realtimeForClient,
                            finishSource = finishSource,
                            autoFinishReason = autoFinishReason,
                            recordingBusinessScope = idleCtl.recordingBusinessScope,
                            applyLocalPartialTranscript = { text ->
                                transcriptEngine.applyAsrFullText(
                                    transcriptText = transcriptEngine.currentTranscript + text,
                                    arrivedAtWallClockMs = System.currentTimeMillis(),
                                    fallbackRuntimeMs = clientDurationSec,
                                )
                            },
                        )
                    // Only the two success results set the preserve flag. Failed leaves it false,
                    // so the finally block closes the PCM store instead of deleting the session
                    // files.
                    when (finishResult) {
                        is StopVoiceRecordingResult.GrpcFinished -> {
                            preserveLocalAudioForCompletion = true
                            RecordingDiagnosticLogger.i(
                                "VoiceViewModel",
                                "event=stop_result_grpc recordId=${activeId.takeLast(8)} missing=${finishResult.missingFrameCount} localSegments=${pendingDetail.localSegments.size}",
                            )
                        }
                        StopVoiceRecordingResult.LegacyCompleted -> {
                            preserveLocalAudioForCompletion = true
                            RecordingDiagnosticLogger.i(
                                "VoiceViewModel",
                                "event=stop_result_legacy recordId=${activeId.takeLast(8)} localSegments=${pendingDetail.localSegments.size}",
                            )
                        }
                        is StopVoiceRecordingResult.Failed -> {
                            // When the failure means audio files are missing under the audio dir,
                            // no throwable-based message is shown and a warning is logged instead
                            // of an error. An explicit messageRes still takes precedence.
                            val backgroundCompletionPending =
                                NetworkErrorMessages.isAudioFilesMissingUnderAudioDir(finishResult.throwable)
                            // A failed stop reports both recording_failed and recording_end,
                            // matching the success path's recording_completed plus recording_end.
                            BeanAnalytics.track(
                                "recording_failed",
                                recordingStopAnalyticsProperties(
                                    recordId = activeId,
                                    durationSeconds = clientDurationSec,
                                    finishSource = finishSource,
                                    frontStatus = "failed",
                                    errorMessage = finishResult.throwable?.message,
                                ),
                            )
                            BeanAnalytics.track(
                                "recording_end",
                                recordingStopAnalyticsProperties(
                                    recordId = activeId,
                                    durationSeconds = clientDurationSec,
                                    finishSource = finishSource,
                                    frontStatus = "failed",
                                    errorMessage = finishResult.throwable?.message,
                                ),
                            )
                            _state.update { ui ->
                                ui.copy(
                                    phase = VoiceScreenPhase.RECORDING,
                                    errorMessage =
                                        when {
                                            finishResult.messageRes != null ->
                                                application.getString(finishResult.messageRes)
                                            finishResult.throwable != null && !backgroundCompletionPending ->
                                                userMessage(finishResult.throwable)
                                            else -> null
                                        },
                                )
                            }
                            if (backgroundCompletionPending) {
                                RecordingDiagnosticLogger.w(
                                    "VoiceViewModel",
                                    "event=stop_result_background_completion_pending recordId=${activeId.takeLast(8)} message=${finishResult.throwable?.message.orEmpty()}",
                                    finishResult.throwable,
                                )
                            } else {
                                RecordingDiagnosticLogger.e(
                                    "VoiceViewModel",
                                    "event=stop_result_failed recordId=${activeId.takeLast(8)} message=${finishResult.throwable?.message.orEmpty()} messageRes=${finishResult.messageRes ?: -1}",
                                    finishResult.throwable,
                                )
                            }
                        }
                    }
                } finally {
                    // This runs on success, failure and cancellation, so the realtime session and
                    // the elapsed override set before the launch are always cleared here.
                    volcRealtimeUnrecoverable = false
                    activeRealtimeSession = null
                    asrStreamController.clearRealtimeSession()
                    asrStreamController.overrideClientElapsedForFinish(null)
                    if (preserveLocalAudioForCompletion) {
                        recordingDurationLimitStore.clear(activeId)
                        applyVoiceSessionRuntime(
                            VoiceSessionRuntimeReducer.stopCompleted(
                                voiceSessionRuntimeState,
                                keepReturnToHome = requiresAnonymousBinding,
                            ),
                        )
                        // On success, external deletion is enabled before the session PCM files
                        // are deleted.
                        recordingPcmFileStore.allowExternalDeleteOnCleanup(true)
                        recordingPcmFileStore.deleteSessionFiles()
                    } else {
                        recordingPcmFileStore.closeQuietly()
                    }
                    // The runtime is torn down only if no new recording became active while the
                    // stop was running.
                    if (!_state.value.recording) {
                        sessionController.clearPauseCause()
                        recordingOrchestrator.stopRuntime()
                    }
                    sessionController.finishStop()
                    // The deferred entry is read and cleared in one place, so it is consumed by at
                    // most one stop.
                    val callbackEntry = deferredVoiceEntryAfterStop
                    deferredVoiceEntryAfterStop = null
                    recordingScope?.cancel("stop_finally")
                    if (activeRecordingSessionScope === recordingScope) {
                        activeRecordingSessionScope = null
                    }
                    // A preparing state left over from a start attempt during the stop is returned
                    // to idle.
                    _state.update {
                        if (it.preparing) {
                            it.copy(
                                phase = VoiceScreenPhase.RECORDING,
                                preparing = false,
                            )
                        } else {
                            it
                        }
                    }
                    syncGlobalBarVisibility()
                    if (callbackEntry != null) {
                        // Home entry waits until the completion gate is idle for this record. If
                        // the wait returns false, the entry is dropped.
                        viewModelScope.launch {
                            if (
                                RecordingCompletionGate.awaitIdleForGlobalEntry(
                                    targetRecordId = activeId,
                                    reason = "callback_$callbackEntry",
                                )
                            ) {
                                RecordingCompletionGate.clearIfFinished(activeId)
                                startVoiceEntryHome()
                            }
                        }
                    }
                    if (preserveLocalAudioForCompletion) {
                        val successProps =
                            recordingStopAnalyticsProperties(
                                recordId = activeId,
                                durationSeconds = clientDurationSec,
                                finishSource = finishSource,
                                frontStatus = "success",
                            )
                        BeanAnalytics.track("recording_completed", successProps)
                        BeanAnalytics.track("recording_end", successProps)
                        RecordingDiagnosticLogger.i(
                            "VoiceViewModel",
                            "event=stop_detail_ready recordId=${activeId.takeLast(8)} localSegments=${pendingDetail.localSegments.size}",
                        )
                    }
                    // This undoes the temporary keepReturnToHomeAfterStop set when the UI was
                    // reset.
                    _state.update {
                        it.copy(
                            keepReturnToHomeAfterStop = false,
                        )
                    }
                    resetRecordingLimitState()
                    if (preserveLocalAudioForCompletion) {
                        applyVoiceSessionRuntime(
                            VoiceSessionRuntimeReducer.stopCompleted(
                                voiceSessionRuntimeState,
                                keepReturnToHome = requiresAnonymousBinding,
                            ),
                        )
                    }
                    RecordingDiagnosticLogger.i(
                        "VoiceViewModel",
                        "event=stop_finally recordId=${activeId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}",
                    )
                }
            }
        if (requiresAnonymousBinding) {
            // A cancelled or failed stop job would otherwise leave the completion gate begun above
            // open for this record.
            stopJob.invokeOnCompletion { cause ->
                if (cause != null) {
                    viewModelScope.launch {
                        RecordingCompletionGate.clearIfFinished(activeId)
                    }
                }
            }
        }
    }
}
