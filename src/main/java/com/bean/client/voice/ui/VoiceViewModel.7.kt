package com.bean.client.voice.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import com.bean.client.asr.api.PcmPacketBuffer
import com.bean.client.asr.api.RealtimeAsrControlAction
import com.bean.client.asr.api.RealtimeAsrControlMode
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.audio.infra.RecordingAudioEffectReport
import com.bean.client.audio.infra.RecordingAudioQuality
import com.bean.client.audio.infra.RecordingAudioQualityAnalyzer
import com.bean.client.audio.infra.RecordingCaptureConfig
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.upload.api.RecordingDebugAudioSettings
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.voice.domain.AsrPreviewWindowReducer
import com.bean.client.voice.domain.AsrPreviewWindowState
import com.bean.client.voice.domain.RecordingOrchestrator
import com.bean.client.voice.domain.VoiceSessionRuntimeReducer
import com.bean.client.voice.domain.VoiceSessionRuntimeState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VoiceViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionController: RecordingSessionGate = RecordingSessionController()
    private val asrStreamController: RealtimeAsrStream = RealtimeAsrStreamController()
    private val volcPcmUploadBuffer = PcmPacketBuffer()
    private val recordingOrchestrator = RecordingOrchestrator(getApplication(), sessionController, asrStreamController) { reason ->
        requestVolcUpload(reason)
    }
    private val recordingPcmFileStore = RecordingPcmFileStore(getApplication())
    private val audioQualityAnalyzer = RecordingAudioQualityAnalyzer()

    private val _state = MutableStateFlow<VoiceUiState>(VoiceUiState.Idle)
    private val recordedWordCounter = ClientRecordedWordCounter()
    private var lastAmplitudePosted = -1f
    private var autoStopRequested = false
    private var recordingAppInBackground = false
    private val firedLimitAlertKeys = mutableSetOf<String>()
    private var lastAmplitudeUiElapsedMs = 0L
    private var lastVoiceDetectedAtElapsedMs = 0L
    private var lastVoskPartialUiElapsedMs = 0L
    private var asrPreviewWindowState: AsrPreviewWindowState = AsrPreviewWindowReducer.reset(0L)
    private var asrPreviewWindowExpiryJob: Job? = null
    private var voiceSessionRuntimeState: VoiceSessionRuntimeState = VoiceSessionRuntimeReducer.reset()

    private fun handleRealtimePcmChunk(chunk: ByteArray) {
        // The chunk is written to the file store before the guest and overflow checks, so the
        // local file keeps every chunk, even ones dropped from upload.
        recordingPcmFileStore.append(chunk)
        if (isGuestLocalOnlyRecording()) return
        // A false result means the upload queue is full and this chunk never reaches the stream,
        // so replay at finish is marked unavailable.
        if (volcPcmUploadBuffer.enqueue(chunk)) {
            requestVolcUpload("pcm_chunk")
        } else {
            asrStreamController.markReplayUnavailableForFinish("pcm_queue_overflow")
            RecordingDiagnosticLogger.w("VoiceViewModel", "event=pcm_queue_overflow_drop_realtime bytes=${chunk.size} snapshot=${recordingDiagnosticSnapshot()}")
        }
    }

    private fun resetAmplitudeUiThrottle() {
        lastAmplitudeUiElapsedMs = 0L
        lastAmplitudePosted = -1f
    }

    private fun resetAudioQuality() {
        audioQualityAnalyzer.reset()
        // Restarting the no-voice timer from now keeps a reset from counting earlier silence
        // against the limit.
        lastVoiceDetectedAtElapsedMs = sessionController.elapsedMs()
        _state.update {
            it.copy(
                audioQuality = RecordingAudioQuality.initial()
            )
        }
    }

    private fun resetRecordingLimitState() {
        firedLimitAlertKeys.clear()
        resetAsrPreviewWindow(0L)
        autoStopRequested = false
        recordingAppInBackground = false
        _state.update {
            it.copy(
                recordingLimitAlertMessage = null,
                recordingLimitAutoStopNotice = null
            )
        }
        applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.resetRecordingLimitFlags(voiceSessionRuntimeState))
        lastVoiceDetectedAtElapsedMs = 0L
    }

    private fun resetAsrPreviewWindow(startElapsedMs: Long) {
        asrPreviewWindowState = AsrPreviewWindowReducer.reset(startElapsedMs)
        asrStreamController.updateResumeAsrControl(
            action = RealtimeAsrControlAction.START,
            mode = RealtimeAsrControlMode.PREVIEW,
            reason = "RECORDING_STARTED",
            elapsedMs = startElapsedMs.coerceAtLeast(0L)
        )
        _state.update {
            it.copy(
                asrPreviewWindowExpired = false
            )
        }
        // The expiry timer only runs while recording; otherwise any pending job is dropped.
        if (_state.value.recording) {
            scheduleAsrPreviewWindowExpiry("recording_started")
        } else {
            cancelAsrPreviewWindowExpiryJob()
        }
    }

    private fun scheduleAsrPreviewWindowExpiry(reason: String) {
        // Cancelling first keeps at most one expiry job alive.
        cancelAsrPreviewWindowExpiryJob()
        if (_state.value.usingOfflineRecognizer) return
        val scope = activeRecordingScopeOrNull("asr_preview_window_expiry_$reason") ?: return
        asrPreviewWindowExpiryJob = scope.launch("asr_preview_window_expiry_$reason") {
            while (isActive) {
                val current = _state.value
                // The job ends by itself once recording stops, is still preparing, or switches to
                // the offline recognizer.
                if (!current.recording || current.preparing || current.usingOfflineRecognizer) return@launch
                val elapsedMs = sessionController.elapsedMs()
                // Remaining time of the 60 s ASR preview window.
                val dueInMs = (
                    60_000L -
                        (elapsedMs - asrPreviewWindowState.startElapsedMs)
                    ).coerceAtLeast(0L)
                if (dueInMs > 0L) {
                    delay(dueInMs)
                    continue
                }
                evaluateAsrPreviewWindow(sessionController.elapsedMs(), forceAttempt = true)
                // Ends once the stop was sent or the window is not expired; otherwise the attempt
                // is retried every 5 s.
                if (asrPreviewWindowState.stopSent || !asrPreviewWindowState.expired) return@launch
                delay(5_000L)
            }
        }
    }

    private fun cancelAsrPreviewWindowExpiryJob() {
        asrPreviewWindowExpiryJob?.cancel()
        asrPreviewWindowExpiryJob = null
    }

    private fun isVoiceDetectionEnabled(): Boolean =
        RecordingDebugAudioSettings.isVoiceDetectionEnabled(getApplication())

    private fun recordingCaptureConfig(): RecordingCaptureConfig {
        val systemSpeechEnhancementEnabled = RecordingDebugAudioSettings.isSystemSpeechEnhancementEnabled(getApplication())
        return RecordingCaptureConfig.maximumSpeechSensitivity(
            preferredChunkMs = 33,
            minPlaybackLatencyMs = 33L,
            systemSpeechEnhancementRequested = systemSpeechEnhancementEnabled,
            softwareSpeechEnhancementRequested = RecordingDebugAudioSettings.isSoftwareSpeechEnhancementEnabled(getApplication())
        )
    }

    private fun handleAudioEffectReport(report: RecordingAudioEffectReport) {
        // Missing effects are only reported when system speech enhancement was turned on in
        // settings.
        if (!RecordingDebugAudioSettings.isSystemSpeechEnhancementEnabled(getApplication())) return
        val unavailableEffects = buildList {
            if (report.noiseSuppressor.requested && !report.noiseSuppressor.enabled) add("NS")
            if (report.automaticGainControl.requested && !report.automaticGainControl.enabled) add("AGC")
        }
        if (unavailableEffects.isNotEmpty()) {
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=speech_enhancement_effect_unavailable unavailable=${unavailableEffects.joinToString("|")} ${report.logSummary()} snapshot=${recordingDiagnosticSnapshot()}"
            )
        }
    }

    private fun analyzeAudioQuality(chunk: ByteArray) {
        val voiceDetectionEnabled = _state.value.voiceDetectionEnabled
        val quality = audioQualityAnalyzer.acceptPcm(chunk)
        val nowElapsedMs = sessionController.elapsedMs()
        if (quality.voiceDetected) {
            lastVoiceDetectedAtElapsedMs = nowElapsedMs
        }
        // The no-voice limit is checked even when voice detection is off; only the UI update below
        // is gated.
        evaluateNoVoiceLimit(nowElapsedMs)
        if (!voiceDetectionEnabled) return
        // State is only updated when status or voiceDetected changes, not on every chunk.
        if (
            quality.status != _state.value.audioQuality.status ||
            quality.voiceDetected != _state.value.audioQuality.voiceDetected
        ) {
            _state.update { current -> current.copy(audioQuality = quality) }
        }
    }

    private fun recordAudioWordCountChunk(chunk: ByteArray) {
        val before = recordedWordCounter.count
        val after = recordedWordCounter.recordAudioPcm(chunk, 16000)
        // An unchanged count skips both the state update and the log line.
        if (after == before) return
        _state.update { current ->
            current.copy(
                recordedWordCount = after.coerceAtLeast(current.recordedWordCount)
            )
        }
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=recorded_word_count_update reason=audio_pcm source=audio before=$before after=$after textCount=${recordedWordCounter.textCount} audioCount=${recordedWordCounter.audioCount} chunkBytes=${chunk.size} snapshot=${recordingDiagnosticSnapshot()}"
        )
    }

    /** 强制推送振幅 UI 后同步节流起点，避免与随后的节流推送冲突。 */
    private fun stampAmplitudeThrottleFromForcedUi(value: Float) {
        lastAmplitudePosted = value
        // Uses the same elapsedRealtime clock as postRecordingAmplitudeUi, not the session clock,
        // so the interval check stays consistent.
        lastAmplitudeUiElapsedMs = SystemClock.elapsedRealtime()
    }

    /**
     * 录音 UI 振幅按约 33ms 节流；静音/有声切换或变化较大时立即推送。
     * 录音中每次仍通过 Orchestrator 更新前台振幅。
     */
    private fun postRecordingAmplitudeUi(r: Float) {
        // The foreground amplitude is fed on every call while recording; only the UI state below
        // is throttled.
        if (_state.value.recording) {
            recordingOrchestrator.updateForegroundAmplitude(r, sessionController.elapsedMs())
        }
        val now = SystemClock.elapsedRealtime()
        val intervalMs = now - lastAmplitudeUiElapsedMs
        // A negative last value is the "nothing posted yet" mark set by resetAmplitudeUiThrottle,
        // so it never counts as active; 0.004 is the silence threshold.
        val prevActive = lastAmplitudePosted >= 0f && lastAmplitudePosted > 0.004f
        val currActive = r > 0.004f
        // The first post after a reset, or any crossing of the silence threshold, is pushed at
        // once regardless of the 33 ms interval.
        val edgeThrottle = lastAmplitudePosted < 0f || (currActive != prevActive)
        val deltaUi = kotlin.math.abs(r - lastAmplitudePosted)
        val pushUi = edgeThrottle || deltaUi >= 0.03f
        // Example: last posted 0.10, 20 ms ago; 0.12 (delta 0.02) is skipped, 0.14 (delta 0.04) is
        // pushed.
        if (intervalMs >= 33L || pushUi) {
            lastAmplitudeUiElapsedMs = now
            lastAmplitudePosted = r
            _state.update { it.copy(recordingAmplitude = r) }
        }
    }

    /** Vosk 流式结果较密，与实时字幕合并节流，减轻 StateFlow 与录音 UI 重组压力。 */
    private fun postVoskPartialUiThrottled(part: String) {
        val now = SystemClock.elapsedRealtime()
        // Partials inside the 120 ms window are dropped, not queued; the next accepted partial
        // carries the latest text.
        if (now - lastVoskPartialUiElapsedMs < 120L) return
        lastVoskPartialUiElapsedMs = now
        logTranscriptUiIfChanged(kind = "vosk_partial_ui", text = part, merged = false)
        val wordsFromAudio = recordWordCountSnapshot(
            segments = _state.value.transcriptSegments,
            liveText = part,
            reason = "vosk_partial"
        )
        _state.update { current ->
            val activeLive = current.liveTranscriptLine.trim()
            // A partial that relates to the current live line keeps its segment start; unrelated
            // text opens a new segment timestamp.
            val nextLiveSegmentStart = if (
                activeLive.isNotBlank() && transcriptRelatesToPublishedLive(part, activeLive)
            ) {
                current.liveSegmentStartSec
            } else {
                timestampForNewTranscriptSegment()
            }
            current.copy(
                liveTranscriptLine = part,
                liveSegmentStartSec = nextLiveSegmentStart,
                recordedWordCount = wordsFromAudio.coerceAtLeast(current.recordedWordCount)
            )
        }
    }

}
