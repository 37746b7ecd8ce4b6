/*
 * Turns the pending flags in each voice UI state into shell navigation: first the login prompts,
 * then an active-recording prompt, then a recording detail or a limit prompt. The login prompts
 * are put off while a full-audio completion or RecordingCompletionGate is pending. Each handled
 * login or active-recording flag is dispatched back to the ViewModel as handled before the
 * fragment navigates.
 */
package com.bean.client.ui.main

import com.bean.client.data.session.RecordingCompletionGate
import com.bean.client.voice.ui.VoiceAction
import com.bean.client.voice.ui.VoiceUiState
import kotlinx.coroutines.flow.FlowCollector

internal class VoiceActionCollector(
    private val fragment: MainShellFragment
) : FlowCollector<VoiceUiState> {
    override suspend fun emit(value: VoiceUiState) {
        // The guest-limit prompt has priority, and a state carrying it never reaches the later
        // checks, even when the prompt is put off.
        if (value.pendingGuestRecordingLimitPrompt) {
            // Returning without a dispatch leaves the flag set, so a later state that arrives
            // after completion has finished still handles it.
            if (value.fullAudioCompletionPending || RecordingCompletionGate.isPending) {
                return
            }
            fragment.voiceViewModel.dispatch(VoiceAction.PendingGuestRecordingLimitPromptHandled)
            fragment.voiceViewModel.dispatch(VoiceAction.StatusMessageShown)
            fragment.handleMainShellLoginNavigation(
                MainShellLoginNavigationPolicy.forVoiceLoginRequiredSignal()
            )
            return
        }
        if (value.pendingLoginPrompt) {
            if (value.fullAudioCompletionPending || RecordingCompletionGate.isPending) {
                return
            }
            fragment.voiceViewModel.dispatch(VoiceAction.PendingLoginPromptHandled)
            fragment.voiceViewModel.dispatch(VoiceAction.StatusMessageShown)
            fragment.handleMainShellLoginNavigation(
                MainShellLoginNavigationPolicy.forVoiceLoginRequiredSignal()
            )
            return
        }
        // Blank ids count as absent. This branch does not return, so a detail request in the same
        // state is still processed.
        val activeRecordingId = value.pendingActiveRecordingId
            ?.takeIf(String::isNotBlank)
        if (activeRecordingId != null) {
            fragment.voiceViewModel.dispatch(VoiceAction.PendingActiveRecordingHandled)
            fragment.showActiveRecordingPrompt(activeRecordingId)
        }
        // When there is no pending detail request, handling ends here.
        val pendingRequest = value.pendingOpenRecordingDetail ?: return
        when (
            MainShellRecordingCompletionPolicy.actionFor(
                anonymousBindRequired = pendingRequest.anonymousBindRequired,
                anonymousBindInProgress = value.anonymousBindInProgress
            )
        ) {
            // The request stays pending, so a later state with anonymousBindInProgress false opens
            // it.
            MainShellRecordingCompletionAction.WAIT_FOR_BIND -> return
            MainShellRecordingCompletionAction.OPEN_DETAIL -> {
                // A request that carries an auto-limit message shows the limit prompt instead of
                // opening the detail directly.
                if (pendingRequest.autoLimitPromptMessage != null) {
                    fragment.showRecordingLimitReachedPrompt(pendingRequest)
                } else {
                    fragment.openPendingRecordingDetail(pendingRequest)
                }
            }
        }
    }
}
