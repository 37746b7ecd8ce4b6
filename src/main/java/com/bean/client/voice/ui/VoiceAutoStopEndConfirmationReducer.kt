/*
 * On confirmation, copies the UI state with the given recording business scope, or keeps the
 * existing scope when null is passed.
 */
package com.bean.client.voice.ui

import com.bean.client.records.domain.RecordingBusinessScope

object VoiceAutoStopEndConfirmationReducer {
  fun confirm(
    state: VoiceUiState,
    businessScope: RecordingBusinessScope?,
  ): VoiceUiState {
    return state.copy(
      recordingBusinessScope = businessScope ?: state.recordingBusinessScope,
    )
  }
}
