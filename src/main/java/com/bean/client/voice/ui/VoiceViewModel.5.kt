package com.bean.client.voice.ui

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bean.client.analytics.BeanAnalytics
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.feature.voice.R
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.records.domain.ActiveRecordingPort
import com.bean.client.records.domain.RealtimeFinishSource
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.voice.domain.VoiceActiveRecordingBlockReason
import com.bean.client.voice.domain.VoiceActiveRecordingPolicy
import com.bean.client.voice.domain.VoiceSessionRuntimeReducer
import com.bean.client.voice.domain.VoiceSessionRuntimeState
import com.bean.client.voice.domain.usecase.GuestPrestartedRealtimeSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VoiceViewModel(
    application: Application,
    private val activeRecordingPort: ActiveRecordingPort,
    private val sessionController: RecordingSessionGate,
) : AndroidViewModel(application) {
    private val _state = MutableStateFlow(VoiceUiState())

    private var voiceSessionRuntimeState: VoiceSessionRuntimeState = VoiceSessionRuntimeReducer.initial()
    private var pendingGuestPrestartedSession: GuestPrestartedRealtimeSession? = null

    private fun startRecording() {
        // Runs before tryBeginStart so that a gate left busy on an idle screen is released first
        // and does not block this tap.
        clearStaleIdleSessionGateIfNeeded("start_click")
        val current = _state.value
        val pendingSession = pendingGuestPrestartedSession
        // A pending guest prestarted session decides the type, overriding the user's selection, so
        // the later match in consumePendingGuestPrestartedSession can succeed.
        val sessionTypeId = pendingSession?.sessionTypeId ?: defaultSessionTypeId(current.selectedTypeId, current.sessionTypes)
        val templateBinding = current.recordingTemplateBinding?.normalized()
        val businessScope = current.recordingBusinessScope
        BeanAnalytics.track("recording_start_tapped", recordingAnalyticsProperties(sessionTypeId, templateBinding))
        // Permission is checked before the gate is claimed, so a denial never leaves the gate
        // busy. The tap itself has already been tracked by then.
        if (!hasRecordAudioPermission()) {
            trackRecordingFailed("mic_permission_denied", sessionTypeId, templateBinding)
            _state.update {
                it.copy(errorMessage = getApplication<Application>().getString(R.string.voice_mic_denied))
            }
            return
        }
        // If the gate refuses, the tap ends here with no state change and no error shown.
        if (sessionController.tryBeginStart(current.recording, current.preparing, 550L)) {
            RecordingDiagnosticLogger.i("VoiceViewModel", "event=start_click sessionTypeId=$sessionTypeId templateBinding=${templateBinding != null} snapshot=${recordingDiagnosticSnapshot()}")
            // This is computed before the guide is marked consumed below, so activateForStart
            // still sees the value from before this start.
            val firstRecordingActive = FirstRecordingGuidePolicy.activateForStart(
                current.firstRecordingExperienceActive,
                isFirstRecordingGuideConsumed(),
            )
            markFirstRecordingGuideConsumedIfNeeded(current.firstRecordingExperienceActive)
            // The UI switches to RECORDING at once, before login state is known inside the
            // coroutine.
            _state.update {
                it.copy(
                    phase = VoiceScreenPhase.RECORDING,
                    errorMessage = null,
                    selectedTypeId = sessionTypeId,
                    preparing = false,
                    firstRecordingExperienceActive = firstRecordingActive,
                    recording = true,
                    voiceInfoAsrConnected = false,
                )
            }
            viewModelScope.launch {
                val loggedIn = hasLoginSession()
                applyVoiceSessionRuntime(VoiceSessionRuntimeReducer.loginAvailabilityChanged(voiceSessionRuntimeState, loggedIn))
                // Guests may reuse a realtime session prestarted for this exact start; logged-in users drop it.
                val guestPrestartedSession = if (!loggedIn) {
                    consumePendingGuestPrestartedSession(sessionTypeId, templateBinding, businessScope)
                } else {
                    // Logged-in users never reuse a guest session, so it is dropped rather than
                    // kept for a later start.
                    pendingGuestPrestartedSession = null
                    null
                }
                startVolcPipeline(sessionTypeId, guestFlow = !loggedIn, templateBinding = templateBinding, businessScope = businessScope, prestartedGuestSession = guestPrestartedSession)
            }
        }
    }

    private fun consumePendingGuestPrestartedSession(
        sessionTypeId: Int,
        templateBinding: RecordingTemplateBinding?,
        businessScope: RecordingBusinessScope?,
    ): GuestPrestartedRealtimeSession? {
        // The pending session is one-shot. It is cleared whether or not it matches, so a
        // mismatched session is never offered again.
        val session = pendingGuestPrestartedSession ?: return null
        pendingGuestPrestartedSession = null
        val normalizedBinding = templateBinding?.normalized()
        // All three must be equal. The binding is compared in normalized form, so the caller may
        // pass it raw.
        return if (
            session.sessionTypeId == sessionTypeId &&
            session.templateBinding == normalizedBinding &&
            session.businessScope == businessScope
        ) {
            session
        } else {
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=guest_entry_prestart_drop reason=mismatch pendingSessionTypeId=${session.sessionTypeId} startSessionTypeId=$sessionTypeId pendingTemplate=${session.templateBinding != null} startTemplate=${normalizedBinding != null}",
            )
            null
        }
    }

    private fun recordingAnalyticsProperties(
        sessionTypeId: Int?,
        templateBinding: RecordingTemplateBinding?,
    ): Map<String, Any?> {
        val binding = templateBinding?.normalized()
        return buildMap {
            // -1 stands in when no type is known, so the key is always present.
            put("session_type_id", sessionTypeId ?: -1)
            put("session_type_name", sessionTypeName(sessionTypeId))
            put("recording_source", if (binding == null) "manual" else "template")
            put("is_first_recording", _state.value.firstRecordingExperienceActive)
            put("network_status", "unknown")
            // These optional keys are added only when the binding carries a value.
            binding?.templateId?.let { put("template_id", it) }
            binding?.templateCode?.let { put("template_code", it) }
            binding?.cardType?.let { put("recommended_product_type", it) }
            binding?.source?.let { put("source_type", it.lowercase()) }
        }
    }

    private fun recordingStopAnalyticsProperties(
        recordId: String,
        durationSeconds: Int,
        finishSource: RealtimeFinishSource,
        frontStatus: String,
        errorMessage: String? = null,
    ): Map<String, Any?> {
        return buildMap {
            put("session_id", recordId)
            put("duration_seconds", durationSeconds)
            put("end_reason", finishSource.wireValue)
            put("interrupted_reason", "none")
            put("front_status", frontStatus)
            // The message is trimmed, left out when blank, and capped at 120 characters.
            errorMessage?.trim()?.takeIf { it.isNotEmpty() }?.let { put("error_message", it.take(120)) }
        }
    }

    private fun trackRecordingFailed(
        reason: String,
        sessionTypeId: Int?,
        templateBinding: RecordingTemplateBinding?,
        message: String? = null,
    ) {
        BeanAnalytics.track(
            "recording_failed",
            recordingAnalyticsProperties(sessionTypeId, templateBinding) + mapOf("front_status" to "failed", "failure_reason" to reason, "error_message" to message.orEmpty().take(120)),
        )
    }

    private fun sessionTypeName(sessionTypeId: Int?): String {
        val type = _state.value.sessionTypes.firstOrNull { it.id == sessionTypeId }
        // A blank typeName falls back to typeCode. "unknown" covers a null id, an id not in the
        // list, and a null typeName.
        return type?.typeName?.ifBlank { type.typeCode } ?: "unknown"
    }

    private fun resumeActiveRecording(recordId: String) {
        val current = _state.value
        val hasPermission = hasRecordAudioPermission()
        val trimmedRecordId = recordId.trim()
        // The && short-circuits, so the gate is only claimed when permission is granted and the
        // trimmed id is non-empty.
        val canBeginStart = hasPermission && trimmedRecordId.isNotEmpty() && sessionController.tryBeginStart(current.recording, current.preparing, 550L)
        val plan = VoiceActiveRecordingPolicy.resumePlan(
            recordId = trimmedRecordId,
            hasRecordAudioPermission = hasPermission,
            canBeginStart = canBeginStart,
            selectedTypeId = current.selectedTypeId,
            sessionTypeIds = current.sessionTypes.map { it.id },
            defaultSessionTypeId = fallbackSessionTypes().first().id,
        )
        // Block reasons other than a denied microphone are ignored here without any message.
        when {
            plan.blockReason == VoiceActiveRecordingBlockReason.MIC_PERMISSION_DENIED -> {
                _state.update {
                    it.copy(errorMessage = getApplication<Application>().getString(R.string.voice_mic_denied))
                }
                return
            }

            plan.canResume -> {
                val targetRecordId = plan.recordId
                // Only the last 8 characters of the record id are logged.
                RecordingDiagnosticLogger.i("VoiceViewModel", "event=resume_active_record_request recordId=${targetRecordId.takeLast(8)} snapshot=${recordingDiagnosticSnapshot()}")
                _state.update {
                    it.copy(
                        errorMessage = null,
                        firstRecordingExperienceActive = false,
                        recording = true,
                        activeRecordId = targetRecordId,
                    )
                }
                startVolcPipeline(plan.sessionTypeId, resumeRecordId = targetRecordId)
            }
            else -> Unit
        }
    }

    private fun checkActiveRecording() {
        // The stale gate is cleared first, so that sessionBusy below does not reflect a leftover
        // claim.
        clearStaleIdleSessionGateIfNeeded("check_active_record")
        val plan = VoiceActiveRecordingPolicy.checkPlan(
            sessionBusy = sessionController.isBusy,
            recording = _state.value.recording,
            preparing = _state.value.preparing,
        )
        if (!plan.shouldCheck) {
            RecordingDiagnosticLogger.i("VoiceViewModel", "event=check_active_record_skip reason=${plan.skipReason?.wireValue ?: "blocked"} snapshot=${recordingDiagnosticSnapshot()}")
            return
        }
        viewModelScope.launch {
            val recordId = activeRecordingPort.fetchActiveRecordingId()
            RecordingDiagnosticLogger.i("VoiceViewModel", "event=check_active_record_result recordId=${recordId?.takeLast(8).orEmpty().ifBlank { "-" }} snapshot=${recordingDiagnosticSnapshot()}")
            // A null or blank id leaves continueRecordId as it was. This check never clears it.
            if (!recordId.isNullOrBlank()) {
                _state.update {
                    it.copy(continueRecordId = recordId)
                }
            }
        }
    }

    // Releases a session gate left busy while the screen is idle; keeps it while a stop is still running.
    private fun clearStaleIdleSessionGateIfNeeded(reason: String): Boolean {
        val current = _state.value
        if (!sessionController.isBusy) return false
        if (sessionController.stopInFlight) {
            RecordingDiagnosticLogger.w("VoiceViewModel", "event=stale_idle_session_gate_keep reason=$reason startInFlight=${sessionController.startInFlight} stopInFlight=${sessionController.stopInFlight} snapshot=${recordingDiagnosticSnapshot()}")
            return false
        }
        // The screen counts as idle only when it is not recording, not preparing and has no active
        // record id.
        val visuallyIdle = !current.recording && !current.preparing && current.activeRecordId.isNullOrBlank()
        if (!visuallyIdle) return false
        RecordingDiagnosticLogger.w("VoiceViewModel", "event=stale_idle_session_gate_clear reason=$reason startInFlight=${sessionController.startInFlight} stopInFlight=${sessionController.stopInFlight} snapshot=${recordingDiagnosticSnapshot()}")
        sessionController.clear()
        // Returns true only when the gate was actually cleared.
        return true
    }

    private fun hasRecordAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }
}
