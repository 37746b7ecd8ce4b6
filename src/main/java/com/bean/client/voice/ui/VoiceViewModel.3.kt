package com.bean.client.voice.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.asr.domain.VoiceTranscriptEngine
import com.bean.client.audio.infra.RecordingAudioQuality
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.voice.data.VoiceSampleRecordingRepository
import com.bean.client.voice.domain.VoiceSessionRuntimeReducer
import com.bean.client.voice.domain.VoiceSessionRuntimeState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VoiceViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val KEY_FIRST_RECORDING_EXPERIENCE_CONSUMED = "has_consumed"
        private const val KEY_FIRST_RECORDING_GUIDE_CONSUMED = "guide_consumed"
    }

    private val _state = MutableStateFlow(
        VoiceUiState(
            phase = VoiceScreenPhase.IDLE,
            audioQuality = RecordingAudioQuality.initial(),
        ),
    )
    private val sessionController: RecordingSessionGate =
        VoiceRecordingSessionController(
            appContext = application.applicationContext,
            commandInbox = VoiceRecordingCommandBus.inbox,
        )
    private val transcriptEngine: VoiceTranscriptEngine = VoiceTranscriptEngine()
    internal var voiceSessionRuntimeState: VoiceSessionRuntimeState = VoiceSessionRuntimeState()
    private val sampleRecordingRepository =
        VoiceSampleRecordingRepository(application.applicationContext)
    private val firstRecordingExperiencePrefs: SharedPreferences =
        application.applicationContext.getSharedPreferences(
            RecordingSharedPreferenceNames.VOICE_CLIENT_PREFS,
            Context.MODE_PRIVATE,
        )
    private var sampleRecordingJob: Job? = null

    // Fresh entry requested while a stop is still completing; replayed once the stop finishes.
    @Volatile
    private var deferredVoiceEntryAfterStop: DeferredVoiceEntry? = null

    internal fun resetIdleRecordingUiForFreshEntry(
        prefillLabel: String? = "",
        templateBinding: RecordingTemplateBinding? = null,
        businessScope: RecordingBusinessScope? = null,
    ) {
        val current = _state.value
        // A stale idle gate is cleared first so the stop-in-flight and busy checks below read
        // current values.
        clearStaleIdleSessionGateIfNeeded("fresh_entry")
        // While a stop is still completing, the request is parked in deferredVoiceEntryAfterStop
        // and only the entry context is applied. Transcript and session state stay untouched until
        // the replay.
        if (VoiceEntryGatePolicy.shouldDeferFreshEntryUntilStopCompletes(sessionController.stopInFlight)) {
            deferredVoiceEntryAfterStop = DeferredVoiceEntry(prefillLabel, templateBinding, businessScope)
            setVoiceEntryContext(prefillLabel, templateBinding, businessScope)
            RecordingDiagnosticLogger.i(
                "VoiceViewModel",
                "event=fresh_entry_deferred_until_stop_complete snapshot=${recordingDiagnosticSnapshot()}",
            )
            return
        }
        // An active or preparing session must not lose its transcript or timers, so only the
        // label, template and scope are updated.
        if (current.recording || current.preparing || sessionController.isBusy()) {
            setVoiceEntryContext(prefillLabel, templateBinding, businessScope)
            return
        }
        transcriptEngine.reset()
        resetRecordedWordCounter()
        resetPublishedTranscriptTimestamps()
        resetRealtimeTranscriptState()
        resetMissingFrameStatusThrottle()
        clearTranscriptUiLogState()
        sessionController.clearPauseCause()
        // Null, empty and whitespace-only labels all become null. The default "" therefore means
        // no prefill.
        val initialLabel = prefillLabel?.trim()?.takeIf { it.isNotEmpty() }
        val initialBinding = templateBinding?.normalized()
        val firstRecordingExperienceActive = shouldUseFirstRecordingExperience()
        _state.update { state ->
            state.copy(
                phase = VoiceRecordingEntryUiPolicy.freshEntryPhase(firstRecordingExperienceActive),
                firstRecordingExperienceActive = firstRecordingExperienceActive,
                firstRecordingGuideVisible = false,
                sampleRecording = if (firstRecordingExperienceActive) state.sampleRecording else null,
                sampleRecordingLoading = if (firstRecordingExperienceActive) state.sampleRecordingLoading else false,
                paused = false,
                stopping = false,
                detecting = false,
                elapsedMs = 0L,
                audioPeak = 0f,
                voiceDetectionEnabled = isVoiceDetectionEnabled(),
                audioQuality = RecordingAudioQuality.initial(),
                waveformSamples = emptyList(),
                transcript = "",
                aiWordCount = 0,
                recordedWordCount = 0,
                lastSessionSummary = null,
                summaryOrReportState = null,
                summaryOrReportId = null,
                error = null,
                globalSearch = initialLabel,
                pendingTemplateBinding = initialBinding,
                pendingBusinessScope = businessScope,
                pendingOpenRecordingDetailId = null,
                activeRecordForPause = null,
                pendingLoginFromGuest = false,
                showStartAfterDetectionDisabledConfirm = false,
                pendingLabelType = null,
                pendingSubLabelPath = null,
                showGlobalBar = !firstRecordingExperienceActive,
                showGlobalBarStopRecordingToast = false,
                showThinkingBlock = false,
                showIssueFeedback = false,
                errorRetryAttempt = 0,
            )
        }
        // Runs after the state update so the sample check in the loader sees the kept or cleared
        // sample.
        if (firstRecordingExperienceActive) {
            loadSampleRecordingForFirstExperience()
        }
        syncGlobalBarVisibility()
        applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.resetForIdle(voiceSessionRuntimeState))
        RecordingDiagnosticLogger.i(
            "VoiceViewModel",
            "event=voice_entry_idle_ui_reset prefill=${initialLabel.orEmpty()} snapshot=${recordingDiagnosticSnapshot()}",
        )
    }

    /**
     * The experience is used only when the resource flag is on and neither key is set. Consuming
     * the guide alone is enough to turn it off.
     */
    private fun shouldUseFirstRecordingExperience(): Boolean =
        getApplication<Application>().resources.getBoolean(R.bool.voice_first_recording_entry_enabled) &&
            !firstRecordingExperiencePrefs.getBoolean(KEY_FIRST_RECORDING_EXPERIENCE_CONSUMED, false) &&
            !firstRecordingExperiencePrefs.getBoolean(KEY_FIRST_RECORDING_GUIDE_CONSUMED, false)

    private fun isFirstRecordingGuideConsumed(): Boolean =
        firstRecordingExperiencePrefs.getBoolean(KEY_FIRST_RECORDING_GUIDE_CONSUMED, false)

    /**
     * Sets both keys, so both the experience and the guide are turned off for later entries.
     */
    private fun consumeFirstRecordingExperienceIfNeeded(active: Boolean) {
        if (!active) return
        firstRecordingExperiencePrefs
            .edit()
            .putBoolean(KEY_FIRST_RECORDING_EXPERIENCE_CONSUMED, true)
            .putBoolean(KEY_FIRST_RECORDING_GUIDE_CONSUMED, true)
            .apply()
    }

    fun consumeFirstRecordingEntryForChoice() {
        val current = _state.value
        // Proceeds when either the active flag or the entry phase says the first-recording entry
        // is showing.
        if (!current.firstRecordingExperienceActive && current.phase != VoiceScreenPhase.FIRST_RECORDING_ENTRY) return
        // Only the experience key is written here. The guide key is left as it was.
        firstRecordingExperiencePrefs
            .edit()
            .putBoolean(KEY_FIRST_RECORDING_EXPERIENCE_CONSUMED, true)
            .apply()
        _state.update {
            it.copy(
                phase = VoiceScreenPhase.RECORDING,
                showGlobalBar = false,
            )
        }
    }

    private fun markFirstRecordingGuideConsumedIfNeeded(active: Boolean) {
        if (!active) return
        firstRecordingExperiencePrefs
            .edit()
            .putBoolean(KEY_FIRST_RECORDING_GUIDE_CONSUMED, true)
            .apply()
    }

    private fun loadSampleRecordingForFirstExperience() {
        val current = _state.value
        // Skips the load when a sample is already present or loading, and also when an earlier job
        // is still running.
        if (current.sampleRecording != null || current.sampleRecordingLoading) return
        if (sampleRecordingJob?.isActive == true) return
        sampleRecordingJob =
            viewModelScope.launch {
                _state.update {
                    it.copy(
                        sampleRecordingLoading = true,
                    )
                }
                // Any failure yields a null sample, so the loading flag is always cleared by the
                // update below.
                val sample = runCatching { sampleRecordingRepository.firstSample(20) }.getOrNull()
                _state.update {
                    it.copy(
                        sampleRecording = sample,
                        sampleRecordingLoading = false,
                    )
                }
            }
    }

    suspend fun completeFirstRecordingSampleForOpen(recordId: String): Boolean {
        val safeRecordId = recordId.trim()
        // A blank id after trimming shows the unavailable error and returns before any preference
        // or phase change.
        if (safeRecordId.isEmpty()) {
            _state.update {
                it.copy(
                    error = getApplication<Application>().getString(R.string.voice_first_sample_unavailable),
                )
            }
            return false
        }
        // Only one open runs at a time; a second tap while one is in flight returns false without
        // touching state.
        if (_state.value.sampleRecordingOpening) return false
        // The entry is consumed before the IO call, so a failed or cancelled open still leaves the
        // first-recording entry consumed and the phase at RECORDING.
        consumeFirstRecordingEntryForChoice()
        _state.update {
            it.copy(
                sampleRecordingOpening = true,
                error = null,
            )
        }
        val result =
            try {
                withContext(Dispatchers.IO) { runCatching { sampleRecordingRepository.completeCaseExperience(safeRecordId) } }
            } finally {
                _state.update { it.copy(sampleRecordingOpening = false) }
            }
        val failure = result.exceptionOrNull()
        if (failure != null) {
            // runCatching also captures coroutine cancellation, so it is rethrown here rather than
            // shown to the user as an open failure.
            if (failure is CancellationException) throw failure
            _state.update {
                it.copy(
                    error = getApplication<Application>().getString(
                        R.string.voice_first_sample_open_failed,
                        userMessage(failure),
                    ),
                )
            }
        }
        return result.isSuccess
    }

    private fun consumePendingOpenRecordingDetail() {
        _state.update { it.copy(pendingOpenRecordingDetailId = null) }
    }

    private fun consumePendingActiveRecording() {
        _state.update { it.copy(activeRecordForPause = null) }
    }

    private fun consumePendingLoginPrompt() {
        _state.update { it.copy(pendingLoginFromGuest = false) }
    }

    private data class DeferredVoiceEntry(
        val prefillLabel: String?,
        val templateBinding: RecordingTemplateBinding?,
        val businessScope: RecordingBusinessScope?,
    )
}
