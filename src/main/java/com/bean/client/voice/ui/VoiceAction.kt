/*
 * Defines the closed set of actions the voice screen can send: recording commands,
 * acknowledgements that a pending prompt or one-shot flag was handled, tab entry and selection
 * changes, ASR preview steps, and resuming or completing an active recording. Sealed, so a `when`
 * over it can be exhaustive.
 */
package com.bean.client.voice.ui

import com.bean.client.records.domain.RecordingBusinessScope
import com.bean.client.records.domain.RecordingTemplateBinding

sealed interface VoiceAction {
    data object StartRecording : VoiceAction
    data class StopRecordingWithScope(val businessScope: RecordingBusinessScope) : VoiceAction
    data object StopRecording : VoiceAction
    data object TogglePause : VoiceAction
    data object PendingLoginPromptHandled : VoiceAction
    data object PendingActiveRecordingHandled : VoiceAction
    data object PendingGuestRecordingLimitPromptHandled : VoiceAction
    data class RecordingLimitWarningPromptHandled(val key: String) : VoiceAction
    data object PendingOpenRecordingDetailHandled : VoiceAction
    data object AutoStartRecordingHandled : VoiceAction
    /**
     * The label may itself be null, and the binding and scope default to null, so a caller can
     * enter the tab with only a label or with nothing at all.
     */
    data class EnterVoiceTab(
        val prefillLabel: String?,
        val templateBinding: RecordingTemplateBinding? = null,
        val businessScope: RecordingBusinessScope? = null
    ) : VoiceAction
    data class ResumeActiveRecording(val recordId: String) : VoiceAction
    data object CheckActiveRecording : VoiceAction
    data object StatusMessageShown : VoiceAction
    data object EnterAsrPreview : VoiceAction
    data object LeaveAsrPreview : VoiceAction
    data object ContinueAsrPreview : VoiceAction
    data object AutoStopEndConfirmationFallback : VoiceAction
    /**
     * The scope is optional here, while StopRecordingWithScope requires one.
     */
    data class ConfirmAutoStopEnd(val businessScope: RecordingBusinessScope? = null) : VoiceAction
    data class CompleteActiveRecordingAndOpenDetail(val recordId: String) : VoiceAction
    data class VoiceTabSelectionChanged(val selected: Boolean) : VoiceAction
}
