package com.bean.client.voice.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.asr.api.OfflineAsrEngine
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.domain.VoiceTranscriptEngine
import com.bean.client.audio.infra.RecordingAudioQuality
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.recording.api.RecordingDurationLimitStore
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.records.domain.ClassicRecordingPort
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.voice.domain.RecordingOrchestrator
import com.bean.client.voice.domain.usecase.StartVoiceRecordingResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VoiceViewModel(application: Application) : AndroidViewModel(application) {
    private val classicRecordingPort: ClassicRecordingPort = ServiceLocator.classicRecordingPort
    private val sessionController: RecordingSessionGate = ServiceLocator.recordingSessionController
    private val asrStreamController: RealtimeAsrStream = ServiceLocator.asrStreamController
    private val offlineAsrController: OfflineAsrEngine = ServiceLocator.offlineAsrController
    private val recordingOrchestrator: RecordingOrchestrator = ServiceLocator.recordingOrchestrator
    private val recordingPcmFileStore: RecordingPcmFileStore = ServiceLocator.recordingPcmFileStore
    private val recordingDurationLimitStore: RecordingDurationLimitStore = ServiceLocator.recordingDurationLimitStore

    private val _state = MutableStateFlow(VoiceUiState())
    private val transcriptEngine = VoiceTranscriptEngine()
    private var lastVoskPartialUiElapsedMs = 0L

    /** 麦克风上一次检测到声音时的会话计时（ms） */
    private var lastVoiceDetectedAtElapsedMs: Long = 0L
    /**
     * Used until the limit store resolves a limit for the record id.
     */
    private var activeMaxRecordingDurationMs: Long = RecordingDurationLimitPolicy.FALLBACK_MAX_MS

    private var foregroundServiceStartFailed = false
    private var recordingStartJob: Job? = null
    /**
     * 恢复进行中会话时，取本地 PCM 文件、流式帧文件、服务端 durable/ack 序号与过期提示下限中的最大值，
     * 避免计时从 0 重开。
     */
    private fun restoredElapsedMsForRealtimeStart(started: StartVoiceRecordingResult.Started): Long {
        // A fresh session, or a reused one without a realtime session, always starts its timer
        // from 0.
        if (!started.reusedActiveSession) return 0L
        val prepared = started.realtimeSession ?: return 0L
        recordingPcmFileStore.flushSync()
        // Flush buffered PCM first so the file length counts every byte written so far.
        val localPcmMs = pcmS16LeDurationMs(recordingPcmFileStore.pcmFile?.length() ?: 0L)
        val streamFrameMs = pcmS16LeDurationMs(asrStreamController.localPcmFile()?.length() ?: 0L)
        // Each server sequence step counts as 200 ms, so sequence 150 restores 30,000 ms. Negative
        // sequences are clamped to 0 before multiplying.
        val contiguousMs = (maxOf(
            prepared.contiguousAckSequence,
            prepared.lastDurableSequence,
        ).coerceAtLeast(0L)) * 200L
        // 服务端提示会话已过期时，计时至少从该下限恢复
        val coldResumeFloorMs = if (prepared.previewContinuationTipVisible) {
            60_000L
        } else {
            0L
        }
        val restoredMs = maxOf(localPcmMs, streamFrameMs, contiguousMs, coldResumeFloorMs)
        RecordingDiagnosticLogger.i(
            TAG,
            "event=asr_preview_active_resume_elapsed_restored recordId=${prepared.recordId.takeLast(8)} " +
                "localPcmMs=$localPcmMs frameStoreMs=$streamFrameMs serverFrameMs=$contiguousMs " +
                "serverExpiredHint=${prepared.previewContinuationTipVisible} restoredMs=$restoredMs",
        )
        return restoredMs
    }

    private fun pcmS16LeDurationMs(byteCount: Long): Long {
        if (byteCount <= 0L) return 0L
        // 32,000 bytes per second is 16-bit samples at 16,000 Hz, one channel, so 64,000 bytes
        // gives 2,000 ms. Integer division drops any partial millisecond.
        return ((byteCount * 1000L) / 32_000L).coerceAtLeast(0L)
    }

    private fun startVoskPipeline(
        sessionTypeId: Int,
        existingRecordId: String? = null,
        templateBinding: RecordingTemplateBinding? = _state.value.recordingTemplateBinding,
        businessScope: RecordingBusinessScope? = _state.value.recordingBusinessScope,
    ) {
        if (_state.value.recording || sessionController.stopInFlight) {
            finishStartGate()
            return
        }
        // Cleared before prepareForeground so that the check at the start of the coroutine only
        // sees a failure from this attempt.
        foregroundServiceStartFailed = false
        snapshotRecordingDurationLimit(existingRecordId)
        recordingOrchestrator.prepareForeground(currentMaxRecordingDurationMs())
        recordingStartJob = viewModelScope.launch {
            // The recording state is checked again here because it can change between scheduling
            // this coroutine and its first run.
            if (_state.value.recording || sessionController.stopInFlight) {
                finishStartGate()
                return@launch
            }
            if (foregroundServiceStartFailed) return@launch

            val vadOn = isVoiceDetectionEnabled()
            resetAmplitudeUiThrottle()
            lastVoskPartialUiElapsedMs = 0L
            clearTranscriptUiLogState()
            resetRecordingLimitState()
            _state.update {
                it.copy(
                    preparing = true,
                    voiceDetectionEnabled = vadOn,
                    audioQuality = RecordingAudioQuality.initial(),
                    finalizeTranscriptTargetWordCount = 0,
                    finalizeNotice = null,
                    offlineVoskPipeline = true,
                )
            }
            resetAudioQuality()
            offlineAsrController.resetPcm()
            RecordingDiagnosticLogger.i(
                TAG,
                "event=vosk_pipeline_prepare sessionTypeId=$sessionTypeId reuseRequested=${
                    !existingRecordId.isNullOrBlank()
                } voiceDetection=$vadOn snapshot=${recordingDiagnosticSnapshot()}",
            )

            val prepared = offlineAsrController.prepare(getApplication(), 16_000)
            if (!prepared.ready && prepared.hint == null) {
                _state.update {
                    it.copy(
                        recording = false,
                        preparing = false,
                        statusText = getApplication<Application>().getString(R.string.voice_vosk_model_missing),
                    )
                }
            } else {
                // A hint, when present, becomes the status text. When the model is ready and gives
                // no hint, the status text is cleared to null.
                _state.update {
                    it.copy(statusText = prepared.hint)
                }
            }
            // A caller-supplied record id counts as a reused session and skips obtaining a new
            // one.
            val (useRecordId, wasReused) = existingRecordId?.let { it to true } ?: run {
                val strategy = classicRecordingPort.obtainRecordIdForRecording(
                    sessionTypeId = sessionTypeId,
                    templateBinding = templateBinding.takeUnless { !existingRecordId.isNullOrBlank() },
                    businessScope = businessScope.takeUnless { !existingRecordId.isNullOrBlank() },
                )
                if (strategy.isFailure) {
                    _state.update {
                        it.copy(
                            recording = false,
                            preparing = false,
                            message = userMessage(strategy.exceptionOrNull()!!),
                        )
                    }
                    finishStartGate()
                    return@launch
                }
                val outcome = strategy.getOrThrow()
                val reusedActive = outcome.reusedActiveSession
                if (reusedActive) {
                    _state.update {
                        it.copy(
                            message = getApplication<Application>().getString(R.string.voice_reused_active_session),
                        )
                    }
                }
                outcome.recordId to reusedActive
            }
            // The limit is resolved only after the record id is known. The foreground service is
            // then prepared again with the bound limit, replacing the snapshot passed earlier.
            activeMaxRecordingDurationMs =
                recordingDurationLimitStore.resolveAndBind(useRecordId, wasReused, currentMaxRecordingDurationMs())
            recordingOrchestrator.prepareForeground(currentMaxRecordingDurationMs())
            val sessionScope = beginRecordingSessionScope(useRecordId, reason = "vosk_prepare")

            // Timing, ticker and transcript state are reset before the recorder starts, so this
            // pipeline always counts from zero.
            sessionController.resetTiming()
            resetElapsedTicker()
            transcriptEngine.reset()
            resetRecordedWordCounter()
            resetPublishedTranscriptTimestamps()
            resetRealtimeTranscriptState()

            var pcmStarted = startCurrentPcmRecorder(usingOffline = true)
            if (!pcmStarted) {
                // Closes the session scope opened for this record id, because no audio will be
                // captured.
                cancelActiveRecordingScope("vosk_recorder_failed")
                _state.update {
                    it.copy(
                        recording = false,
                        preparing = false,
                        message = getApplication<Application>().getString(R.string.voice_mic_open_failed),
                    )
                }
                finishStartGate()
                RecordingDiagnosticLogger.e(
                    TAG,
                    "event=vosk_pipeline_recorder_failed recordId=${useRecordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}",
                )
                return@launch
            }

            _state.update {
                it.copy(
                    screenPhase = VoiceScreenPhase.RECORDING,
                    realtimeAsrEnabled = false,
                    realtimeAsrActive = true,
                    preparing = false,
                    transcriptSegments = emptyList(),
                    displayStable = "",
                    finalizeWaitSeconds = 0,
                    finalizeTranscriptTargetWordCount = 0,
                    currentRecordId = useRecordId,
                    offlineVoskPipeline = true,
                    staticReviewEntity = false,
                )
            }
            // Starting the silence clock at the current elapsed time measures silence from the
            // start of recording, not from a value left by an earlier session.
            lastVoiceDetectedAtElapsedMs = sessionController.elapsedMs()
            sessionController.clearPauseCause()
            // The offline pipeline never continues a server-side timeline.
            recordingOrchestrator.startRuntime(sessionScope, timelineAlreadyActiveOnServer = false, currentMaxRecordingDurationMs(), callbacks = recordingRuntimeCallbacks())
            finishStartGate()
            syncGlobalBarVisibility()
            RecordingDiagnosticLogger.i(
                TAG,
                "event=vosk_pipeline_started recordId=${useRecordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}",
            )
        }
    }

    private fun feedOfflineAsrChunk(chunk: ByteArray) {
        try {
            offlineAsrController.acceptPcmChunk(
                chunk = chunk,
                onFinalSegment = { segment ->
                    val displayText = recordingOrchestrator.normalizeB06StringIfEnabled(
                        segment,
                        RecordingOrchestrator.LocalCorrectionSurface.REALTIME_LOCAL_ASR_FINAL,
                    )
                    val retained = transcriptEngine.acceptOfflineFinal(displayText)
                    if (retained.isBlank()) {
                        _state.update {
                            it.copy(
                                partialRemote = "",
                                statusText = hearingUtteranceUnstable,
                                realtimeAsrActive = true,
                                realtimeOfflineFallback = true,
                                staticReviewEntity = false,
                            )
                        }
                        return@acceptPcmChunk
                    }
                    _state.update {
                        it.copy(
                            transcriptSegments = transcriptEngine.segments,
                            displayStable = transcriptEngine.currentDisplay,
                            partialRemote = "",
                            realtimeAsrEnabled = false,
                            realtimeAsrActive = true,
                            realtimeOfflineFallback = true,
                            offlineVoskPipeline = true,
                            staticReviewEntity = false,
                            statusText = "正在转写",
                        )
                    }
                },
                onPartialStatus = { text ->
                    val shouldShow =
                        text.isBlank() ||
                            text == hearingUtteranceUnstable ||
                            text == hearingAwaitingSpeech ||
                            text.startsWith("正在转写")
                    if (!shouldShow) return@acceptPcmChunk
                    val elapsed = sessionController.elapsedMs()
                    if (elapsed - lastVoskPartialUiElapsedMs < VOSK_PARTIAL_UI_MIN_INTERVAL_MS) return@acceptPcmChunk
                    lastVoskPartialUiElapsedMs = elapsed
                    _state.update {
                        it.copy(
                            partialRemote = text.takeIf { value -> !value.startsWith("正在转写") }.orEmpty(),
                            statusText = text,
                            realtimeAsrActive = true,
                            realtimeOfflineFallback = true,
                            staticReviewEntity = false,
                        )
                    }
                },
            )
        } catch (e: Exception) {
            // Exceptions from one chunk are logged and not rethrown to the caller.
            RecordingDiagnosticLogger.e(TAG, "Vosk", e)
        }
    }

    companion object {
        private const val TAG = "VoiceViewModel"
    }
}
