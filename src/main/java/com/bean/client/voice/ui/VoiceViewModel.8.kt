package com.bean.client.voice.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.audio.infra.RecordingAudioQuality
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.records.domain.RealtimeSession
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.voice.domain.VoiceSessionRuntimeReducer
import com.bean.client.voice.domain.usecase.GuestPrestartedRealtimeSession
import com.bean.client.voice.domain.usecase.StartVoiceRecordingResult
import com.bean.client.voice.domain.usecase.isGuestRecordingLoginRequired
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update

class VoiceViewModel(application: Application) : AndroidViewModel(application) {
    private val asrStreamController: RealtimeAsrStream =
        volcSpeechAsrStreamController(application.applicationContext)
    private val clientEnvironmentPort = volcVoiceClientEnvironment(application.applicationContext)
    private val sessionController = recordingSessionGate()
    private val startVoiceRecording = volcRecordingDependencyContainer(
        application = application.applicationContext,
        clientEnvironmentPort = clientEnvironmentPort,
        sessionController = sessionController
    ).startVoiceRecording

    private var lastVoiceDetectedAtElapsedMs = 0L
    private var recordingStartJob: Job? = null
    private var activeRealtimeSession: RealtimeSession? = null
    private var activeMaxRecordingDurationMs: Long = 0L
    private var volcRealtimeUnrecoverable = false
    private var foregroundServiceStartFailed = false

    /**
     * Starts a recording in order: reset local state, prepare the PCM files, preflight the
     * recorder, start the server session, bind the files to the record id, then start the runtime.
     * Each failure path undoes the steps already done, clears a guest start and releases the start
     * gate.
     */
    private fun startVolcPipeline(
        sessionTypeId: Int,
        existingRecordId: String?,
        startedAsGuest: Boolean,
        templateBinding: RecordingTemplateBinding?,
        businessScope: RecordingBusinessScope?,
        prestartedGuestSession: GuestPrestartedRealtimeSession?
    ) {
        // Checked before launching so that a start requested while recording or while a stop is
        // still running does not re-prepare the foreground service. The same check runs again
        // inside the coroutine, because either flag can change before the coroutine first runs.
        if (_state.value.recording || sessionController.stopInFlight) {
            finishStartGate()
            return
        }
        // Cleared before prepareForeground, so any failure reported from then on is this attempt's
        // own and aborts it at either of the two checks below.
        foregroundServiceStartFailed = false
        snapshotRecordingDurationLimit(existingRecordId)
        recordingOrchestrator.prepareForeground(currentMaxRecordingDurationMs())
        recordingStartJob = viewModelScope.launch {
            if (_state.value.recording || sessionController.stopInFlight) {
                finishStartGate()
                return@launch
            }
            // The foreground service already reported failure before anything was reset, so the
            // start is dropped without touching the UI state.
            if (foregroundServiceStartFailed) {
                return@launch
            }
            val detectVoiceEnabled = isVoiceDetectionEnabled()
            _state.update {
                it.copy(
                    starting = true,
                    elapsedMs = 0L,
                    amplitude = 0f,
                    voiceDetected = detectVoiceEnabled,
                    audioQuality = RecordingAudioQuality.initial(),
                    estimatedWordCount = 0,
                    settledResult = null,
                    error = null,
                    recordingNotice = if (startedAsGuest) {
                        getApplication<Application>().getString(com.bean.client.feature.voice.R.string.voice_guest_recording_hint)
                    } else {
                        null
                    },
                    shortRecordingAttempt = false
                )
            }
            transcriptEngine.reset()
            resetRecordedWordCounter()
            resetPublishedTranscriptTimestamps()
            resetRealtimeTranscriptState()
            resetMissingFrameStatusThrottle()
            frozenBeforeWsReset = ""
            volcRealtimeUnrecoverable = false
            clearTranscriptUiLogState()
            resetAmplitudeUiThrottle()
            resetAudioQuality()
            resetRecordingLimitState()
            resetVolcUploadQueue()
            applyVoiceSessionRuntime(
                VoiceSessionRuntimeReducer.prepareRealtimeStart(
                    current = voiceSessionRuntimeState,
                    sessionTypeId = sessionTypeId,
                    startedAsGuest = startedAsGuest
                )
            )
            // A blank id counts as no id, so a new record is created.
            val reuseRequested = !existingRecordId.isNullOrBlank()
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=volc_pipeline_prepare sessionTypeId=$sessionTypeId reuseRequested=$reuseRequested guest=$startedAsGuest voiceDetection=$detectVoiceEnabled snapshot=${recordingDiagnosticSnapshot()}"
            )

            // The scope key stays "pending" until the server returns a record id.
            val sessionScope = beginRecordingSessionScope(existingRecordId ?: "pending", reason = "volc_prepare")
            // A false return is shown as low storage and ends the start before the microphone is
            // opened.
            if (!recordingPcmFileStore.prepare(
                    context = getApplication(),
                    recordId = existingRecordId ?: "pending_${System.currentTimeMillis()}"
                )
            ) {
                trackRecordingFailed(
                    event = "local_pcm_prepare_failed",
                    sessionTypeId = sessionTypeId,
                    binding = templateBinding
                )
                if (startedAsGuest) {
                    applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.clearGuestStart(voiceSessionRuntimeState))
                }
                _state.update {
                    it.copy(
                        resultDetailLoading = false,
                        starting = false,
                        error = getApplication<Application>().getString(com.bean.client.core.model.R.string.voice_storage_low_wav_blocked)
                    )
                }
                finishStartGate()
                RecordingDiagnosticLogger.e(
                    "VoiceViewModel",
                    "event=volc_local_pcm_prepare_failed snapshot=${recordingDiagnosticSnapshot()}"
                )
                cancelActiveRecordingScope("volc_local_pcm_prepare_failed")
                return@launch
            }
            // Opens the microphone with callbacks detached, before any network call. A device that
            // cannot record then fails here, not after a server session exists, and the prepared
            // PCM files are removed.
            if (!startCurrentPcmRecorder(callbacksAttached = false)) {
                trackRecordingFailed(
                    event = "recorder_preflight_failed",
                    sessionTypeId = sessionTypeId,
                    binding = templateBinding
                )
                recordingPcmFileStore.deleteSessionFiles()
                if (startedAsGuest) {
                    applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.clearGuestStart(voiceSessionRuntimeState))
                }
                _state.update {
                    it.copy(
                        resultDetailLoading = false,
                        starting = false,
                        error = getApplication<Application>().getString(com.bean.client.feature.voice.R.string.voice_mic_open_failed)
                    )
                }
                finishStartGate()
                RecordingDiagnosticLogger.e(
                    "VoiceViewModel",
                    "event=volc_pipeline_recorder_preflight_failed snapshot=${recordingDiagnosticSnapshot()}"
                )
                cancelActiveRecordingScope("volc_recorder_preflight_failed")
                return@launch
            }
            // The foreground service can report failure while the preflight runs. The recorder it
            // just opened is stopped before leaving.
            if (foregroundServiceStartFailed) {
                recordingOrchestrator.stopRecorder()
                cancelActiveRecordingScope("foreground_service_start_failed")
                return@launch
            }
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=volc_pcm_recorder_preflight_started snapshot=${recordingDiagnosticSnapshot()}"
            )
            // clientContext() runs on the IO dispatcher so its work stays off the main thread.
            val clientContext = withContext(Dispatchers.IO) {
                clientContext()
            }
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=voice_start_device_id deviceId=${clientContext.deviceId} X-Device-Id=${clientContext.deviceId} sessionTypeId=$sessionTypeId reuseRequested=${!existingRecordId.isNullOrBlank()}"
            )
            // Template, business scope and prestarted guest session only apply to a new record.
            when (
                val started = startVoiceRecording(
                    sessionTypeId = sessionTypeId,
                    existingRecordId = existingRecordId,
                    clientVersion = appVersionName(),
                    clientId = clientContext.deviceId,
                    callbacks = volcCallbacks(),
                    startedAsGuest = startedAsGuest,
                    recordingTemplateBinding = if (existingRecordId.isNullOrBlank()) {
                        templateBinding
                    } else {
                        null
                    },
                    businessScope = if (existingRecordId.isNullOrBlank()) {
                        businessScope
                    } else {
                        null
                    },
                    prestartedGuestRealtimeSession = if (existingRecordId.isNullOrBlank()) {
                        prestartedGuestSession
                    } else {
                        null
                    },
                    maxRecordingDurationMs = currentMaxRecordingDurationMs()
                )
            ) {
                is StartVoiceRecordingResult.Failed -> {
                    // Undoes the recorder, files, upload queue and session that were set up before
                    // the call failed.
                    trackRecordingFailed(
                        event = "start_failed",
                        sessionTypeId = sessionTypeId,
                        binding = templateBinding,
                        message = started.message ?: started.throwable?.message
                    )
                    recordingOrchestrator.stopRecorder()
                    recordingPcmFileStore.deleteSessionFiles()
                    resetVolcUploadQueue()
                    activeRealtimeSession = null
                    if (startedAsGuest) {
                        applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.clearGuestStart(voiceSessionRuntimeState))
                    }
                    // A login prompt is shown only when all three hold: a guest start, an entry
                    // the result marked as blocked, and a throwable that
                    // isGuestRecordingLoginRequired accepts. In that case error and notice are
                    // both cleared and guestEntryBlocked is set instead.
                    val guestLoginRequired = startedAsGuest &&
                        started.guestEntryBlocked &&
                        isGuestRecordingLoginRequired(started.throwable)
                    // The message comes from the first source present: the explicit message, then
                    // the string resource, then userMessage applied to the throwable.
                    val userFacingMessage = started.message
                        ?: started.messageRes?.let { getApplication<Application>().getString(it) }
                        ?: userMessage(started.throwable)
                    _state.update {
                        it.copy(
                            resultDetailLoading = false,
                            starting = false,
                            error = if (guestLoginRequired) null else userFacingMessage,
                            recordingNotice = if (guestLoginRequired) {
                                null
                            } else {
                                started.throwable?.message
                            },
                            guestEntryBlocked = guestLoginRequired
                        )
                    }
                    finishStartGate()
                    cancelActiveRecordingScope("volc_start_failed")
                    RecordingDiagnosticLogger.e(
                        "VoiceViewModel",
                        "event=volc_pipeline_start_failed sessionTypeId=$sessionTypeId message=${started.message ?: ""} throwable=${started.throwable?.message ?: ""} snapshot=${recordingDiagnosticSnapshot()}",
                        started.throwable
                    )
                }

                is StartVoiceRecordingResult.Started -> {
                    // The limit returned by the start result replaces the snapshot taken before
                    // the call, and the foreground service is prepared again with it.
                    activeMaxRecordingDurationMs = started.maxRecordingDurationMs
                    recordingOrchestrator.prepareForeground(currentMaxRecordingDurationMs())
                    // Until here the PCM file was named after the existing id or
                    // "pending_<millis>". Binding moves it under the real record id. If binding
                    // fails, the start has already succeeded, so the ASR stream is closed as well
                    // as the recorder.
                    val bound = recordingPcmFileStore.bindRecordId(
                        context = getApplication(),
                        recordId = started.recordId
                    )
                    if (!bound) {
                        trackRecordingFailed(
                            event = "local_pcm_bind_failed",
                            sessionTypeId = sessionTypeId,
                            binding = templateBinding
                        )
                        recordingOrchestrator.stopRecorder()
                        asrStreamController.close()
                        recordingPcmFileStore.deleteSessionFiles()
                        resetVolcUploadQueue()
                        activeRealtimeSession = null
                        if (startedAsGuest) {
                            applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.clearGuestStart(voiceSessionRuntimeState))
                        }
                        _state.update {
                            it.copy(
                                resultDetailLoading = false,
                                starting = false,
                                error = getApplication<Application>().getString(com.bean.client.core.model.R.string.voice_storage_low_wav_blocked)
                            )
                        }
                        finishStartGate()
                        RecordingDiagnosticLogger.e(
                            "VoiceViewModel",
                            "event=volc_local_pcm_bind_failed recordId=${started.recordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}"
                        )
                        cancelActiveRecordingScope("volc_local_pcm_bind_failed")
                        return@launch
                    }
                    // The scope opened under "pending" or the reused id now takes the id the
                    // server confirmed.
                    sessionScope.updateRecordId(started.recordId)
                    activeRealtimeSession = started.realtimeSession
                    applyVoiceSessionRuntime(
                        VoiceSessionRuntimeReducer.realtimeStarted(
                            current = voiceSessionRuntimeState,
                            recordId = started.recordId,
                            startedAsGuest = startedAsGuest
                        )
                    )
                    // A reused active session still proceeds to recording. The message tells the
                    // user an existing session was continued.
                    if (started.reusedActiveSession) {
                        _state.update {
                            it.copy(
                                error = getApplication<Application>().getString(com.bean.client.feature.voice.R.string.voice_reused_active_session)
                            )
                        }
                    }
                    // A resumed session can carry earlier elapsed time. Timing is rebased only
                    // when that time is positive, so a new record starts from zero.
                    val restoredElapsed = restoredElapsedMsForRealtimeStart(started)
                    if (restoredElapsed > 0L) {
                        sessionController.resetTiming(restoredElapsed)
                    }
                    resetElapsedTicker()
                    val startedProperties = recordingAnalyticsProperties(sessionTypeId, templateBinding) + mapOf(
                        "session_id" to started.recordId,
                        "realtime_session_id" to (started.realtimeSession?.sessionId ?: "none"),
                        "front_status" to "success"
                    )
                    // The same properties are sent under both event names.
                    BeanAnalytics.track("recording_started", startedProperties)
                    BeanAnalytics.track("recording_start", startedProperties)
                    _state.update {
                        it.copy(
                            phase = VoiceScreenPhase.RECORDING,
                            canEndRecording = false,
                            recordingPanelVisible = true,
                            starting = false,
                            hasTranscriptActivity = false,
                            elapsedMs = restoredElapsed,
                            realtimeTranscriptEntries = emptyList(),
                            rawTranscript = "",
                            recordedWordCount = 0,
                            estimatedWordCount = 0,
                            recordId = started.recordId,
                            recordingBusinessScope = started.realtimeSession?.businessScope
                                ?: it.recordingBusinessScope,
                            typingActive = false,
                            guestEntryBlocked = false,
                            shortRecordingContinueRequestInFlight = false,
                            shortRecordingPinnedPrompt = started.realtimeSession?.previewContinuationTipVisible == true,
                            shortRecordingContinueAttemptIndex = 0
                        )
                    }
                    resetAsrPreviewWindow(0L)
                    // The ASR preview starts only on a fresh connected stream. A reused session or
                    // a failed connection skips it.
                    if (started.streamConnected && !started.reusedActiveSession) {
                        startAsrPreviewAtRecordingStart()
                    }

                    // The upload worker always starts, so PCM keeps queuing. Uploads are requested
                    // only once the stream is connected. Otherwise a notice is shown and the
                    // connect-failed stage runs in the recording scope.
                    startVolcUploadWorker("stream_ready")
                    if (started.streamConnected) {
                        requestVolcUpload(reason = "stream_ready")
                    } else {
                        _state.update {
                            it.copy(
                                recordingNotice = getApplication<Application>().getString(com.bean.client.feature.voice.R.string.voice_volc_connect_failed)
                            )
                        }
                    }
                    RecordingDiagnosticLogger.i(
                        "VoiceViewModel",
                        "event=volc_pcm_recorder_started recordId=${started.recordId.takeLast(8)} reused=${started.reusedActiveSession} realtime=${started.realtimeSession != null} snapshot=${recordingDiagnosticSnapshot()}"
                    )
                    // If a resumed session is already at or past 60 000 ms (for example 90 000),
                    // the preview window is checked now instead of waiting for the ticker to cross
                    // the threshold.
                    if (restoredElapsed >= 60_000L) {
                        evaluateAsrPreviewWindow(restoredElapsed, isRecording = true)
                    }
                    // Voice-detection timing is measured from the current elapsed time, which
                    // includes any restored span.
                    lastVoiceDetectedAtElapsedMs = sessionController.elapsedMs()
                    sessionController.clearPauseCause()
                    recordingOrchestrator.startRuntime(
                        sessionScope,
                        false,
                        currentMaxRecordingDurationMs(),
                        restoredElapsed,
                        recordingRuntimeCallbacks()
                    )
                    // Restored time may already reach the duration limit, so the limit is checked
                    // once before the first tick.
                    if (restoredElapsed > 0L) {
                        evaluateDurationLimit(restoredElapsed)
                    }
                    // The start gate is released only after the runtime is running. Every failure
                    // path above releases it too.
                    finishStartGate()
                    syncGlobalBarVisibility()
                    if (!started.streamConnected) {
                        launchInRecordingScope("initial_stream_connect_failed_stage") {
                            initialStreamConnectFailedStage()
                        }
                    }
                    RecordingDiagnosticLogger.i(
                        "VoiceViewModel",
                        "event=volc_pipeline_started recordId=${started.recordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}"
                    )
                }
            }
        }
    }

}
