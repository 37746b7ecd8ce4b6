/*
 * Tracks whether the auto-stop end confirmation is on screen, using immutable state copies: begin
 * records a newly shown pending item, and clearWhenConsumed resets the state once no pending item
 * remains.
 */
package com.bean.client.voice.ui

object VoiceAutoStopEndConfirmationPresentationGate {
  fun begin(
    current: VoiceAutoStopEndConfirmationPresentationState,
    pending: PendingAutoStopEndConfirmation,
    dialogShowing: Boolean,
  ): VoiceAutoStopEndConfirmationPresentationState? {
    // A null result means do nothing, because a dialog is already up or this same pending value
    // (compared with equals) was already shown.
    if (dialogShowing || current.shownPending == pending) return null
    return current.copy(shownPending = pending, closing = false)
  }

  fun clearWhenConsumed(
    current: VoiceAutoStopEndConfirmationPresentationState,
    pending: PendingAutoStopEndConfirmation?,
  ): VoiceAutoStopEndConfirmationPresentationState {
    return when {
      pending == null -> VoiceAutoStopEndConfirmationPresentationState()
      else -> current
    }
  }
}
