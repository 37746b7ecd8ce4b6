/*
 * Picks the phase for a fresh entry and decides from UI state whether the first-recording entry
 * view or the recording view shows.
 */
package com.bean.client.voice.ui

internal object VoiceRecordingEntryUiPolicy {
  fun freshEntryPhase(
    firstRecordingExperienceActive: Boolean,
  ): VoiceScreenPhase {
    return if (firstRecordingExperienceActive) {
      VoiceScreenPhase.FIRST_RECORDING_ENTRY
    } else {
      VoiceScreenPhase.RECORDING
    }
  }

  fun shouldShowFirstRecordingEntry(
    state: VoiceUiState,
  ): Boolean {
    return state.phase == VoiceScreenPhase.FIRST_RECORDING_ENTRY &&
      state.firstRecordingExperienceActive &&
      !state.recording &&
      !state.preparing
  }

  fun shouldShowRecording(
    state: VoiceUiState,
  ): Boolean {
    // A live, preparing or pending-auto-start recording shows this view in any phase; otherwise
    // the RECORDING phase also needs the first recording experience active.
    return state.recording ||
      state.preparing ||
      state.pendingAutoStartRecording ||
      (state.phase == VoiceScreenPhase.RECORDING && state.firstRecordingExperienceActive)
  }
}
