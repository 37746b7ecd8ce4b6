package com.bean.client.voice.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import com.bean.client.recording.api.RecordingSessionGate
import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding
import com.bean.client.voice.data.VoiceSampleRecordingRepository
import com.bean.client.voice.domain.usecase.GuestPrestartedRealtimeSession
import com.bean.client.voice.domain.usecase.GuestRecordingEntryCheckResult
import com.bean.client.voice.domain.usecase.StartVoiceRecordingUseCase
import com.bean.client.voice.domain.usecase.isGuestRecordingLoginRequired
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VoiceViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext: Context = application.applicationContext
    private val sampleRecordingRepository: VoiceSampleRecordingRepository =
        VoiceContracts.newVoiceSampleRecordingRepository(appContext)
    private val sessionController: RecordingSessionGate = VoiceContracts.newRecordingSessionGate(appContext)
    private val startVoiceRecording: StartVoiceRecordingUseCase =
        VoiceContracts.newStartVoiceRecordingUseCase(appContext)
    private val clientContextProvider: ClientContextProvider = VoiceContracts.newClientContextProvider(appContext)
    private val _state = MutableStateFlow(VoiceUiState())

    private var pendingGuestPrestartedSession: GuestPrestartedRealtimeSession? = null
    private var voiceTabSelected = false

    /**
     * Every action is routed here to one private handler, so state changes go through a single
     * entry point.
     */
    fun dispatch(action: VoiceAction) {
        when (action) {
            is VoiceAction.VoiceTabSelectionChanged -> setVoiceTabSelected(action.selected)
            is VoiceAction.EnterVoiceTab -> resetIdleRecordingUiForFreshEntry(
                prefillLabel = action.prefillLabel,
                templateBinding = action.templateBinding,
                businessScope = action.businessScope
            )
            VoiceAction.CheckActiveRecording -> checkActiveRecording()
            VoiceAction.StartRecording -> startRecording()
            is VoiceAction.ResumeActiveRecording -> resumeActiveRecording(action.recordId)
            VoiceAction.TogglePause -> togglePause()
            VoiceAction.StopRecording -> stopRecording()
            is VoiceAction.StopRecordingWithScope -> stopRecording(businessScope = action.businessScope)
            VoiceAction.EnterAsrPreview -> enterAsrPreview()
            VoiceAction.ContinueAsrPreview -> continueAsrPreview()
            VoiceAction.LeaveAsrPreview -> leaveAsrPreview()
            VoiceAction.StatusMessageShown -> consumeStatusMessage()
            is VoiceAction.RecordingLimitWarningPromptHandled ->
                consumeRecordingLimitWarningPrompt(action.key)
            is VoiceAction.ConfirmAutoStopEnd -> confirmAutoStopEnd(action.businessScope)
            VoiceAction.AutoStopEndConfirmationFallback -> fallbackAutoStopEndConfirmation()
            VoiceAction.PendingOpenRecordingDetailHandled -> consumePendingOpenRecordingDetail()
            VoiceAction.PendingActiveRecordingHandled -> consumePendingActiveRecording()
            VoiceAction.PendingLoginPromptHandled -> consumePendingLoginPrompt()
            VoiceAction.PendingGuestRecordingLimitPromptHandled ->
                consumePendingGuestRecordingLimitPrompt()
            VoiceAction.AutoStartRecordingHandled -> consumePendingAutoStartRecording()
            is VoiceAction.CompleteActiveRecordingAndOpenDetail ->
                completeActiveRecordingAndOpenDetail(action.recordId)
        }
    }

    private fun setVoiceTabSelected(selected: Boolean) {
        voiceTabSelected = selected
        syncGlobalBarVisibility()
        // The ASR preview window is re-evaluated and its expiry rescheduled only while recording.
        // A forced attempt happens only on selection.
        if (_state.value.recording) {
            evaluateAsrPreviewWindow(elapsedMs = sessionController.elapsedMs(), forceAttempt = selected)
            scheduleAsrPreviewWindowExpiry(if (selected) "voice_tab_selected" else "voice_tab_unselected")
        }
        if (selected) {
            // Guest realtime continuation after login is tried only when the tab becomes selected.
            continueGuestRealtimeAfterLogin("tab_enter")
        }
    }

    // Decides whether the voice entry may open; for guests it also runs the entry precheck,
    // which may hand back a prestarted realtime session.
    suspend fun checkVoiceEntry(
        templateBinding: RecordingTemplateBinding? = null,
        businessScope: RecordingBusinessScope? = null
    ): VoiceEntryCheckResult {
        val current = _state.value
        // A running, preparing or busy session always allows entry and skips the checks below; a
        // prestarted session from an earlier check is dropped.
        if (current.recording || current.preparing || sessionController.isBusy()) {
            pendingGuestPrestartedSession = null
            return VoiceEntryCheckResult.Allowed
        }
        val loginSession = hasLoginSession()
        val firstRecordingMode = shouldUseFirstRecordingExperience()
        if (VoiceEntryGatePolicy.shouldShowFirstRecordingGuide(loginSession, firstRecordingMode)) {
            pendingGuestPrestartedSession = null
            return VoiceEntryCheckResult.Allowed
        }
        if (!loginSession) {
            // When the policy allows it, the guest entry opens without the network precheck.
            if (VoiceEntryGatePolicy.shouldOpenGuestEntryForMicrophonePermission(
                    hasLoginSession = loginSession,
                    hasMicrophonePermission = hasRecordAudioPermission()
                )
            ) {
                pendingGuestPrestartedSession = null
                return VoiceEntryCheckResult.Allowed
            }
            // Building the client context runs on the IO dispatcher, keeping it off the caller's
            // thread.
            val context = withContext(Dispatchers.IO) { clientContextProvider.newContext() }
            when (
                val result = startVoiceRecording.checkGuestRecordingEntry(
                    deviceId = context.deviceId,
                    appVersion = appVersionName(),
                    selectedSessionType = defaultSessionTypeId(current.selectedTypeId, current.sessionTypes),
                    templateScene = templateBinding?.normalized(),
                    businessScope = businessScope,
                    prestartAfterPrecheck = !firstRecordingMode && !sessionController.isBusy()
                )
            ) {
                is GuestRecordingEntryCheckResult.Allowed -> {
                    // This is the only path that stores a prestarted session (possibly null);
                    // every other return clears it, so no stale session survives a later check.
                    pendingGuestPrestartedSession = result.prestartedSession
                }
                is GuestRecordingEntryCheckResult.Blocked -> {
                    // Blocked never keeps a session. The login prompt is offered only when the
                    // throwable marks guest login as required.
                    pendingGuestPrestartedSession = null
                    return VoiceEntryCheckResult.Blocked(
                        message = getApplication<Application>().getString(result.messageRes),
                        shouldShowLogin = result.throwable.isGuestRecordingLoginRequired()
                    )
                }
            }
            return VoiceEntryCheckResult.Allowed
        }
        // Logged-in users outside first-recording mode need no remote check.
        if (!firstRecordingMode) {
            pendingGuestPrestartedSession = null
            return VoiceEntryCheckResult.Allowed
        }
        // Logged-in users in first-recording mode ask the repository on IO whether the case
        // experience is completed.
        val completed = runCatching {
            withContext(Dispatchers.IO) {
                sampleRecordingRepository.isCaseExperienceCompleted()
            }
        }.getOrElse { error ->
            RecordingDiagnosticLogger.w(
                "VoiceViewModel",
                "event=first_recording_remote_gate_failed message=${error.message.orEmpty()}"
            )
            // A failed remote check counts as completed, so an error never holds the user at the
            // gate; the failure is only logged.
            true
        }
        consumeFirstRecordingExperienceIfNeeded(active = completed)
        pendingGuestPrestartedSession = null
        return VoiceEntryCheckResult.Allowed
    }

    private fun setVoiceEntryContext(
        prefillLabel: String?,
        templateBinding: RecordingTemplateBinding?,
        businessScope: RecordingBusinessScope?
    ) {
        // Blank labels become null and others are trimmed, e.g. "  " gives null and " Team sync "
        // gives "Team sync".
        val normalizedLabel = prefillLabel?.trim()?.ifBlank { null }
        val normalizedTemplate = templateBinding?.normalized()
        // The label is always replaced, even by null, while a null template or scope keeps the
        // value already in state.
        _state.update {
            it.copy(
                prefillRecordingLabel = normalizedLabel,
                recordingTemplateBinding = normalizedTemplate ?: it.recordingTemplateBinding,
                recordingBusinessScope = businessScope ?: it.recordingBusinessScope
            )
        }
    }

    companion object {
    }
}
