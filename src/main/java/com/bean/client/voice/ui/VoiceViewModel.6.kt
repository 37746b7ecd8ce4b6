package com.bean.client.voice.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.asr.api.PcmPacketBuffer
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.data.session.SessionRepository
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.recording.api.RecordingDurationLimitStore
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.records.domain.RealtimeSession
import com.bean.client.voice.domain.AsrPreviewWindowState
import com.bean.client.voice.domain.RecordingOrchestrator
import com.bean.client.voice.domain.RecordingRuntimeCallbacks
import com.bean.client.voice.domain.VoiceActiveRecordingCompletionCoordinator
import com.bean.client.voice.domain.VoiceActiveRecordingCompletionResult
import com.bean.client.voice.domain.VoiceActiveRecordingPolicy
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VoiceViewModel(application: Application) : AndroidViewModel(application) {
    private val asrStreamController = RealtimeAsrStream()

    /**
     * 512 * 1024 = 524288 bytes of quota, which holds 163 whole frames of 3200 bytes with 2688
     * bytes left over.
     */
    private val volcPcmUploadBuffer = PcmPacketBuffer(
        quotaBytes = 512 * 1024,
        frameBytes = 3200,
    )

    private val recordingOrchestrator = RecordingOrchestrator()

    private val activeRecordingCompletion = VoiceActiveRecordingCompletionCoordinator()

    companion object {
        private const val TAG = "VoiceViewModel"
    }

    private val sessionRepository = SessionRepository(application)

    private val recordingDurationLimitStore = RecordingDurationLimitStore(application)

    private val _state = MutableStateFlow(VoiceUiState())

    private var activeRealtimeSession: RealtimeSession? = null

    private var networkWasOffline = false

    private var networkWasWeak = false

    private var routeRecoveryInFlight = false

    private var guestRealtimeUpgradeInFlight = false

    private var guestPendingSessionTypeId: Int? = null

    private var volcReconnectInFlight = false

    private var networkRecoveryInFlight = false

    private var guestRealtimeAuthBlocked = false

    // Any failure while reading the stored token counts as "not logged in".
    private suspend fun hasLoginSession(): Boolean =
        runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)

    private val sessionController: RecordingSessionGate = RecordingSessionController()

    private var asrPreviewWindowState = AsrPreviewWindowState()

    private val capturedAudioByteCount = AtomicLong(0L)

    /**
     * Ends the active recording from outside the normal stop path, then asks the UI to open its
     * detail. It does nothing unless the policy allows completion and the session gate grants the
     * stop.
     */
    private fun completeActiveRecordingAndOpenDetail(recordId: String?) {
        val plan = VoiceActiveRecordingPolicy.completePlan(
            recordId = recordId,
            recording = _state.value.recording,
            preparing = _state.value.preparing,
        )
        // The policy is checked before the gate, so a refused plan never takes the stop gate and
        // never needs to release it.
        if (!plan.canComplete) return
        val activeRecordId = plan.recordId
        // If the gate refuses, return before touching state. The stopping flag and the finally
        // that calls finishStop belong only to a stop this call started.
        if (!sessionController.beginExternalStop()) {
            return
        }
        RecordingDiagnosticLogger.w(
            TAG,
            "event=complete_external_active_start recordId=${activeRecordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}",
        )
        // Stopping is set before the coroutine launches, so the UI shows it at once. Any earlier
        // status message is cleared.
        _state.update {
            it.copy(
                stopping = true,
                statusMessage = null,
            )
        }
        viewModelScope.launch {
            try {
                when (val finished = activeRecordingCompletion.complete(activeRecordId)) {
                    is VoiceActiveRecordingCompletionResult.Completed -> {
                        // The duration limit is cleared only on Completed. After missing audio or
                        // a failure, the stored limit stays for this record id.
                        recordingDurationLimitStore.clear(activeRecordId)
                        _state.update {
                            it.copy(
                                statusMessage = getApplication<Application>()
                                    .getString(R.string.voice_session_completed),
                                pendingOpenRecordingDetail = PendingOpenRecordingDetail(activeRecordId, null),
                            )
                        }
                    }

                    is VoiceActiveRecordingCompletionResult.MissingLocalAudio -> {
                        RecordingDiagnosticLogger.w(
                            TAG,
                            "event=complete_external_active_skip_no_local_audio recordId=${activeRecordId.takeLast(8)}",
                        )
                        _state.update {
                            it.copy(
                                statusMessage = getApplication<Application>()
                                    .getString(R.string.voice_active_record_no_local_audio),
                            )
                        }
                    }

                    is VoiceActiveRecordingCompletionResult.Failed -> {
                        _state.update {
                            it.copy(
                                statusMessage = userMessage(finished.error),
                            )
                        }
                    }
                }
            } finally {
                sessionController.finishStop()
                _state.update {
                    it.copy(
                        stopping = false,
                    )
                }
            }
        }
    }

    private fun finishStartGate() {
        sessionController.finishStart()
    }

    private fun resetVolcUploadQueue() {
        volcPcmUploadBuffer.reset()
    }

    private fun recordingRuntimeCallbacks(): RecordingRuntimeCallbacks =
        RecordingRuntimeCallbacks(
            onPauseFromInterruption = { pauseFromSystemInterruption() },
            onResumeFromInterruption = { resumeAfterSystemInterruption() },
            onAppForeground = { onAppForegroundForRecording() },
            onAppBackground = { onAppBackgroundForRecording() },
            shouldRecoverCaptureAfterRouteChange = { shouldRecoverCaptureAfterRouteChange() },
            onRecoverCaptureAfterRouteChange = { hint -> recoverCaptureAfterRouteChange(hint) },
            onNetworkQualityChanged = { previous, current ->
                onRecordingNetworkChanged(previous, current)
            },
            diagnosticSnapshot = { recordingDiagnosticSnapshot() },
        )

    private fun recordingDiagnosticSnapshot(): String {
        val current = _state.value
        // A null or blank active id is shown as "-", so the log field is never empty.
        val active = current.activeRecordId?.takeLast(8).orEmpty().ifBlank { "-" }
        val realtimeSession = activeRealtimeSession
        // Offline takes precedence: if both flags are set, the label is OFFLINE.
        val networkLabel = when {
            networkWasOffline -> "OFFLINE"
            networkWasWeak -> "WEAK"
            else -> "GOOD_OR_UNKNOWN"
        }
        // Paused counts only while recording is true. A paused flag left over from an idle state
        // falls through to the phase name.
        val appState = when {
            current.recording && current.paused -> "PAUSED"
            current.recording -> "RECORDING"
            current.preparing -> "PREPARING"
            else -> current.phase.name
        }
        val localFileSize = current.activeRecordId?.let { activeId ->
            activeRecordingCompletion.localAudioBytes(activeId)
        } ?: 0L
        return buildString {
            append("recordId=").append(active)
            append(" recording=").append(current.recording)
            append(" paused=").append(current.paused)
            append(" preparing=").append(current.preparing)
            append(" phase=").append(current.phase)
            append(" appState=").append(appState)
            append(" pauseCause=").append(sessionController.pauseCause)
            append(" elapsedMs=").append(current.elapsedMs)
            append(" asrExpired=").append(current.asrPreviewWindowExpired)
            append(" asrTip=").append(current.asrPreviewContinuationTipVisible)
            append(" asrWindowStartMs=").append(asrPreviewWindowState.startElapsedMs)
            append(" asrStopSent=").append(asrPreviewWindowState.stopSent)
            append(" offline=").append(current.usingOfflineRecognizer)
            append(" voiceDetection=").append(current.voiceDetectionEnabled)
            append(" networkType=").append(networkLabel)
            append(" localFileSize=").append(localFileSize)
            append(" mode=pcm")
            append(" guestLocalOnly=").append(isGuestLocalOnlyRecording(current))
            // -1 means no guest session type is pending.
            append(" guestSessionType=").append(guestPendingSessionTypeId ?: -1)
            append(" guestUpgrade=").append(guestRealtimeUpgradeInFlight)
            append(" guestAuthBlocked=").append(guestRealtimeAuthBlocked)
            append(" streamPresent=").append(asrStreamController.hasStream())
            append(" streamConnected=").append(asrStreamController.isConnected)
            append(" sentSeq=").append(asrStreamController.sentFrameSequence())
            append(" reconnectExceeded=").append(asrStreamController.reconnectAttemptsExceeded())
            append(" transcriptSegments=").append(current.transcriptSegments.size)
            append(" liveChars=").append(current.liveTranscriptLine.length)
            append(" wordCount=").append(current.recordedWordCount)
            append(" routeRecovering=").append(routeRecoveryInFlight)
            append(" networkWasOffline=").append(networkWasOffline)
            append(" networkWasWeak=").append(networkWasWeak)
            append(" networkRecovering=").append(networkRecoveryInFlight)
            append(" volcReconnectInFlight=").append(volcReconnectInFlight)
            append(" structureRev=").append(current.transcriptStructureRevision)
            append(" realtimeSession=").append(realtimeSession?.sessionId?.takeLast(8).orEmpty().ifBlank { "-" })
        }
    }

    private fun startCurrentPcmRecorder(usingOffline: Boolean): Boolean {
        // Without an active recording scope, the recorder is not started and the caller gets
        // false.
        val scope = activeRecordingScopeOrNull("pcm_recorder") ?: return false
        return recordingOrchestrator.startRecorder(
            scope = scope,
            sampleRateHz = 16000,
            recordingCaptureConfig = recordingCaptureConfig(),
            onPcmChunk = { chunk ->
                capturedAudioByteCount.addAndGet(chunk.size.toLong())
                analyzeAudioQuality(chunk)
                recordAudioWordCountChunk(chunk)
                if (usingOffline) {
                    feedOfflineAsrChunk(chunk)
                } else {
                    handleRealtimePcmChunk(chunk)
                }
            },
            onAmplitude = { raw ->
                postRecordingAmplitudeUi(raw)
            },
            onEffectsReported = { report ->
                handleAudioEffectReport(report)
            },
        )
    }
}
