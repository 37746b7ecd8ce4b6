/*
 * Shows the continuation tip only in preview mode, while recording, after the ASR preview window
 * has expired.
 */
package com.bean.client.voice.ui

object VoicePreviewContinuationTipPolicy {
  fun shouldShow(
    preview: Boolean,
    state: VoiceUiState,
  ): Boolean {
    return preview &&
      state.phase == VoiceScreenPhase.RECORDING &&
      state.asrPreviewWindowExpired
  }
}
