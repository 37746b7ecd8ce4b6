/*
 * Immutable record of the displayed pending end confirmation and whether it is closing;
 * markClosing returns a copy.
 */
package com.bean.client.voice.ui

data class VoiceAutoStopEndConfirmationPresentationState(
  val shownPending: PendingAutoStopEndConfirmation? = null,
  val closing: Boolean = false,
) {
  fun markClosing(): VoiceAutoStopEndConfirmationPresentationState {
    return copy(closing = true)
  }
}
