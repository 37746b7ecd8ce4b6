/*
 * Draws each UI state emitted by the view model onto the voice tab fragment's views, switching
 * between the first-recording entry panel and the recording panel. While recording is shown, each
 * field is compared with a last-rendered value held on the fragment, so a view is updated only
 * when its value changes. Leaving the recording panel clears those cached values, so everything is
 * redrawn on the next entry. The function also resets the display mode on entering or leaving
 * recording, shows status messages and reports them back, drives the limit-warning and auto-stop
 * prompts, and triggers auto-start. Because collect suspends, it must run in a coroutine and
 * returns only when the flow ends or the coroutine is cancelled.
 */
package com.bean.client.voice.ui

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.bean.client.shell.ui.BeanSnackbar

import kotlin.Triple

internal suspend fun VoiceTabFragment.collectUiState() {
    viewModel.uiState.collect { state ->
        val showFirstRecordingEntry = VoiceRecordingEntryUiPolicy.shouldShowFirstRecordingEntry(state)
        val showRecording = VoiceRecordingEntryUiPolicy.shouldShowRecording(state)
        binding.firstRecordingEntryPanel.isVisible = showFirstRecordingEntry
        binding.recordingPanel.isVisible = showRecording
        applyVoiceWindowBars(showRecording, showFirstRecordingEntry)
        if (showFirstRecordingEntry) {
            binding.firstRecordingOptions.isVisible = true
            renderFirstRecordingSample(
                sample = state.sampleRecording,
                loading = state.sampleRecordingLoading,
                opening = state.sampleRecordingOpening,
            )
        } else {
            binding.firstRecordingOptions.isVisible = false
        }
        // The mic permission prompt is hidden whenever preparing or recording, whichever panel is
        // visible.
        if (state.preparing || state.recording) {
            hideMicPermissionPrompt()
        }
        if (showRecording) {
            // The Long.MIN_VALUE sentinel set in the else branch makes the first elapsed value
            // after entering recording always differ from the cache, so it is drawn.
            if (state.elapsedMs != lastRenderedElapsedMs) {
                binding.recordingTimer.text = formatRecordingHeaderDurationMs(state.elapsedMs)
                binding.recordingTimer.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.black),
                )
                lastRenderedElapsedMs = state.elapsedMs
            }
            val word = state.recordedWordCount
            // A null cache, set on leaving recording, forces the count to be drawn even if it
            // matches the last one shown.
            if (lastWordCountRendered == null || word != lastWordCountRendered) {
                binding.wordCountValue.text = word.toString()
                lastWordCountRendered = word
            }
            val waveUi =
                RecordingWaveUiPolicy.resolve(
                    amplitude = state.amplitude,
                    voiceDetected = state.audioQuality.voiceDetected,
                    paused = state.paused,
                )
            binding.recordingWave.setLevel(
                value = waveUi.level,
                active = state.recording && waveUi.scrolling,
            )
            // Runs on every emission and again after rows are rebuilt, so the tip reflects the
            // newly drawn rows.
            updateTranscriptOverflowTip(state)
            val uiKey =
                transcriptUiKey(
                    segments = state.transcriptSegments,
                    liveLine = state.liveTranscriptLine,
                    liveSegmentStartSec = state.liveSegmentStartSec,
                    paused = state.paused,
                    transcriptStructureRevision = state.transcriptStructureRevision,
                )
            // The key combines the segments, live line, live start second, pause flag and
            // structure revision, so rows are rebuilt only when one of them changes.
            if (uiKey != lastTranscriptUiKey) {
                renderTranscriptRows(state, uiKey)
                updateTranscriptOverflowTip(state)
                lastTranscriptUiKey = uiKey
            }
            if (state.volcConnectionHint != lastVolcHintRendered) {
                // A null or blank hint hides the view, and orEmpty leaves it holding empty text.
                binding.volcHint.isVisible = !state.volcConnectionHint.isNullOrBlank()
                binding.volcHint.text = state.volcConnectionHint.orEmpty()
                lastVolcHintRendered = state.volcConnectionHint
            }
            if (state.voskHint != lastVoskHintRendered) {
                binding.voskHint.isVisible = !state.voskHint.isNullOrBlank()
                binding.voskHint.text = state.voskHint.orEmpty()
                lastVoskHintRendered = state.voskHint
            }
            // A change in either value redraws the status, because updateAudioQualityStatus takes
            // both of them.
            if (state.voiceDetectionEnabled != lastVoiceDetectionRendered ||
                state.audioQuality.status != lastAudioQualityStatusRendered
            ) {
                updateAudioQualityStatus(
                    enabled = state.voiceDetectionEnabled,
                    status = state.audioQuality.status,
                )
                lastVoiceDetectionRendered = state.voiceDetectionEnabled
                lastAudioQualityStatusRendered = state.audioQuality.status
            }
            if (state.paused != lastPausedRendered) {
                updatePauseFabIcon(state.paused)
                lastPausedRendered = state.paused
            }
            val autoStopPrompting = state.pendingAutoStopEndConfirmation != null
            // The controls are enabled only for the combination recording=true, preparing=false
            // and no pending prompt, that is (true, false, false); any other triple disables all
            // four buttons.
            val prepCombo = Triple(state.recording, state.preparing, autoStopPrompting)
            if (prepCombo != lastRecordingPrepCombo) {
                val liveControlsEnabled = state.recording && !state.preparing && !autoStopPrompting
                binding.btnPause.isEnabled = liveControlsEnabled
                binding.btnEnd.isEnabled = liveControlsEnabled
                binding.btnEnterPreview.isEnabled = liveControlsEnabled
                binding.btnLeavePreview.isEnabled = liveControlsEnabled
                lastRecordingPrepCombo = prepCombo
            }
        } else {
            // With every cache cleared, each check above sees a change the next time recording is
            // shown and redraws its view.
            lastRenderedElapsedMs = Long.MIN_VALUE
            lastWordCountRendered = null
            lastTranscriptUiKey = null
            lastVolcHintRendered = null
            lastVoskHintRendered = null
            lastAudioQualityStatusRendered = null
            lastPausedRendered = null
            lastRecordingPrepCombo = null
        }
        // The test != true also matches null, so the first emission that shows recording counts as
        // entering it and resets follow mode, guide and display mode.
        if (showRecording && lastObservedRecordingUi != true) {
            followLatestTranscript = true
            firstRecordingGuideExpanded = false
            setRecordingDisplayMode(VoiceTabFragment.RecordingDisplayMode.RECORDING)
            scheduleIntroCarousel()
        } else if (!showRecording) {
            firstRecordingGuideExpanded = false
            setRecordingDisplayMode(VoiceTabFragment.RecordingDisplayMode.RECORDING)
            scheduleIntroCarousel()
            scheduleOverflowCarousel(false)
            binding.transcriptOverflowTip.isVisible = false
            binding.transcriptOverflowCta.isVisible = false
            binding.firstRecordingGuideCard.isVisible = false
        }
        // If the state no longer marks the guide active, an expanded guide is collapsed and the
        // display mode is redrawn.
        if (!state.firstRecordingGuideActive && firstRecordingGuideExpanded) {
            firstRecordingGuideExpanded = false
            renderRecordingDisplayMode()
        }
        lastObservedRecordingUi = showRecording
        state.statusMessage?.let { message ->
            BeanSnackbar.make(binding.root, message, 0).show()
            // The view model is told the message was shown, since the snackbar is raised on each
            // emission that carries a message.
            viewModel.dispatch(VoiceAction.StatusMessageShown)
        }
        val limitPrompt = state.pendingRecordingLimitWarningPrompt
        if (limitPrompt != null) {
            showRecordingLimitWarningPrompt(limitPrompt)
        } else {
            dismissRecordingLimitWarningPrompt()
        }
        val autoStopPrompt = state.pendingAutoStopEndConfirmation
        if (autoStopPrompt != null) {
            showAutoStopEndConfirmation(autoStopPrompt)
        } else {
            // With no pending confirmation, the presentation state is passed through
            // clearWhenConsumed with pending = null, and the submitting flag is cleared.
            autoStopEndConfirmationPresentation =
                VoiceAutoStopEndConfirmationPresentationGate.clearWhenConsumed(
                    current = autoStopEndConfirmationPresentation,
                    pending = null,
                )
            autoStopEndConfirmationSubmitting = false
        }
        // AutoStartRecordingHandled is dispatched before the start call, and the start requires
        // the voice tab to still be selected.
        if (VoiceAutoStartPolicy.shouldStart(state, voiceTabSelected)) {
            viewModel.dispatch(VoiceAction.AutoStartRecordingHandled)
            startRecordingAfterAIProcessingAuthorization(requireVoiceTabSelected = true)
        }
    }
}
