package com.bean.client.voice.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.asr.api.OfflineAsrEngine
import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.domain.TranscriptSegmentUi
import com.bean.client.asr.domain.VoiceTranscriptEngine
import com.bean.client.data.remote.NetworkErrorMessages
import com.bean.client.data.session.RecordingCompletionGate
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RealtimeSession
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.upload.api.RecordingPcmFileStore
import com.bean.client.upload.infra.WavWriter
import com.bean.client.voice.domain.RecordingOrchestrator
import com.bean.client.voice.domain.usecase.GuestPrestartedRealtimeSession
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VoiceViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val recordingPcmFileStore: RecordingPcmFileStore = AppGraph.recordingPcmFileStore
    private var recordingStartJob: Job? = null
    private var activeRecordingSessionScope: RecordingSessionScope? = null
    private val sessionController: RecordingSessionGate = AppGraph.recordingSessionController
    private var activeRealtimeSession: RealtimeSession? = null
    private var durationJob: Job? = null
    private var volcUploadWorkerJob: Job? = null
    private var foregroundServiceStartFailed = false
    private var networkRecoveryInFlight = false
    private var volcReconnectInFlight = false
    private var routeRecoveryInFlight = false

    private fun stopRecordingEndedOnError(@Suppress("UNUSED_PARAMETER") e: Throwable?) {
        RecordingCompletionGate.end()
    }
    private val transcriptEngine = VoiceTranscriptEngine()

    private val asrStreamController: RealtimeAsrStream = AppGraph.asrStreamController
    private val offlineAsrController: OfflineAsrEngine = AppGraph.offlineAsrController
    private var pendingGuestPrestartedSession: GuestPrestartedRealtimeSession? = null
    private var volcRealtimeUnrecoverable = false

    private val recordingOrchestrator: RecordingOrchestrator = AppGraph.recordingOrchestrator
    private val _state = MutableStateFlow(VoiceUiState())
    private fun pendingDetailForStop(
        recordId: String,
        prefill: String,
        stopDurationSeconds: Int,
        anonymousBindRequired: Boolean,
    ): PendingOpenRecordingDetail {
        // The live segment text is trimmed, and the same text is appended below as the last
        // segment. So the detail shows frozen segments followed by the in-progress one.
        val live = freezePublishedTranscriptDisplay(
            live = transcriptEngine.currentSegmentTranscript().trim(),
        )
        val segments =
            live.segments.toMutableList().apply {
                // Only non-blank live text becomes a segment. It starts at liveStartSec so its
                // offset continues after the frozen segments.
                transcriptEngine.currentSegmentTranscript().trim()
                    .takeIf { it.isNotEmpty() }
                    ?.let { add(TranscriptSegmentUi(startSec = live.liveStartSec, transcript = it)) }
            }
        val segmentedTranscript = segments.joinToString(separator = "\n", transform = TranscriptSegmentUi::transcript)
        // If every segment is blank, the full running transcript is shown instead, so the detail
        // is never empty while any text exists.
        val displayTranscript =
            segmentedTranscript.ifBlank { transcriptEngine.currentTranscript.trim() }
        val endedAt = System.currentTimeMillis()
        return PendingOpenRecordingDetail(
            id = recordId,
            title = prefill,
            listTitle = completedRecordingLocalTitle(endedAtEpochMs = endedAt),
            endedAtEpochMs = endedAt,
            durationSeconds = stopDurationSeconds.coerceAtLeast(0),
            localFilePath = recordingPreviewAudioFile(recordId).absolutePath,
            transcript = displayTranscript,
            segments = segments,
            anonymousBindRequired = anonymousBindRequired,
        )
    }

    private fun recordingPreviewAudioFile(recordId: String): File {
        // Any character outside letters, digits, '_' and '-' becomes '_'. For example,
        // "rec:42/a.b" becomes "rec_42_a_b", so the id cannot add path segments to the cache file
        // name.
        val safeId = recordId.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        return File(getApplication<Application>().cacheDir, "recording_preview_$safeId.wav")
    }

    private fun materializeRecordingPreviewAudio(targetPath: String) {
        // Nothing is written when there is no PCM file or it is empty. Any existing preview stays
        // as it was.
        val source = recordingPcmFileStore.getPcmFile()?.takeIf { it.isFile && it.length() > 0L } ?: return
        val target = File(targetPath)
        // The WAV is built in a sibling temp file and then renamed. The target therefore never
        // holds a half-written file.
        val tmp = File(target.parentFile, target.name + ".tmp")
        runCatching {
            target.parentFile?.mkdirs()
            // Clears a temp file left by an earlier failed attempt before it is written again.
            tmp.delete()
            WavWriter.writePcmFileToWav(
                sourcePcmFile = source,
                targetWavFile = tmp,
                sampleRateHz = 16000,
            )
            // A valid file must hold more than the 44-byte WAV header.
            check(tmp.isFile && tmp.length() > 44L)
            // The old target is removed first because File.renameTo onto an existing file is
            // platform-dependent.
            target.delete()
            check(tmp.renameTo(target))
        }.onSuccess {
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=recording_preview_audio_ready recordId=${target.nameWithoutExtension.takeLast(8)} bytes=${target.length()}",
            )
        }.onFailure { cause ->
            tmp.delete()
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=recording_preview_audio_failed target=${target.name} message=${cause.message.orEmpty()}",
            )
        }
    }

    private fun consumeStatusMessage() {
        _state.update { it.copy(status = null) }
    }

    internal fun handleForegroundServiceStartFailed() {
        val current = _state.value
        // A failure report that arrives while neither recording nor preparing is ignored.
        if (!current.recording && !current.preparing) {
            return
        }
        foregroundServiceStartFailed = true
        // Cancelling the start job stops a start still in progress from continuing after the
        // failure.
        recordingStartJob?.cancel()
        recordingStartJob = null
        val message = getApplication<Application>().getString(com.bean.client.feature.voice.R.string.voice_mic_open_failed)
        RecordingDiagnosticLogger.e(
            "VoiceViewModel",
            "event=foreground_service_start_failed recordId=${current.activeRecordId?.takeLast(8).orEmpty().ifBlank { "-" }} snapshot=${recordingDiagnosticSnapshot()}",
        )
        // A recording that already has an id is ended through the normal stop path, so it is
        // finished as a system stop. Without an id, the runtime is torn down directly below.
        if (!current.activeRecordId.isNullOrBlank()) {
            _state.update { it.copy(status = message) }
            stopRecording(
                finishSource = RealtimeFinishSource.SYSTEM_STOP,
                autoFinishReason = RealtimeAutoFinishReason.BACKGROUND_POLICY,
            )
            return
        }
        recordingOrchestrator.stopRecorder()
        recordingOrchestrator.stopRuntime()
        // Releases the start gate so a later start is not blocked.
        sessionController.finishStart()
        _state.update { it.copy(status = message, recording = false, preparing = false) }
        viewModelScope.launch {
            cancelActiveRecordingScope("foreground_service_start_failed")
        }
    }

    private fun consumeRecordingLimitWarningPrompt(key: String) {
        _state.update { state ->
            if (state.pendingRecordingLimitWarningPrompt?.key == key) {
                state.copy(pendingRecordingLimitWarningPrompt = null)
            } else {
                state
            }
        }
    }

    private fun confirmAutoStopEnd(
        businessScope: RecordingBusinessScope?,
    ) {
        // The pending confirmation is read before the reducer runs, so its reason is still
        // available for the stop.
        val pending = _state.value.pendingAutoStopEndConfirmation ?: return
        val current = _state.value
        // Confirmation applies only while actively recording, not while preparing or after
        // recording ends.
        if (!current.recording || current.preparing) {
            return
        }
        _state.update { state ->
            VoiceAutoStopEndConfirmationReducer.confirm(
                current = state,
                businessScopeOverride = businessScope,
            )
        }
        viewModelScope.launch {
            stopRecording(
                finishSource = RealtimeFinishSource.AUTO_LIMIT,
                autoFinishReason = pending.reason,
                businessScope = businessScope,
            )
        }
    }

    private fun fallbackAutoStopEndConfirmation() {
        confirmAutoStopEnd(null)
    }

    private fun userMessage(t: Throwable?): String =
        if (t == null) {
            getApplication<Application>().getString(com.bean.client.core.model.R.string.network_error_generic)
        } else {
            NetworkErrorMessages.forThrowable(getApplication<Application>(), t)
        }

    /**
     * Falls back to "android-dev" when the lookup throws or the version name is blank.
     */
    private fun appVersionName(): String = runCatching {
        val context = getApplication<Application>()
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
            .ifBlank { "android-dev" }
    }.getOrDefault("android-dev")

    override fun onCleared() {
        RecordingDiagnosticLogger.w("VoiceViewModel", "event=viewmodel_cleared snapshot=${recordingDiagnosticSnapshot()}")
        activeRealtimeSession = null
        pendingGuestPrestartedSession = null
        asrStreamController.clearRealtimeSession()
        asrStreamController.overrideClientElapsedForFinish(null)
        volcRealtimeUnrecoverable = false
        sessionController.clear()
        recordingOrchestrator.stopRuntime()
        durationJob?.cancel()
        cancelAsrPreviewWindowExpiryJob()
        volcUploadWorkerJob?.cancel()
        volcUploadWorkerJob = null
        activeRecordingSessionScope?.cancel("viewmodel_cleared")
        activeRecordingSessionScope = null
        networkRecoveryInFlight = false
        volcReconnectInFlight = false
        routeRecoveryInFlight = false
        recordingOrchestrator.stopRecorder()
        resetVolcUploadQueue()
        resetRecordingLimitState()
        resetRealtimeTranscriptState()
        viewModelScope.launch {
            runCatching { asrStreamController.close() }
        }
        offlineAsrController.close()
        clearTranscriptUiLogState()
        super.onCleared()
    }

    companion object
}
