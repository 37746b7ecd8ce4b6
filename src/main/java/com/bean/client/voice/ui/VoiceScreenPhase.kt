/*
 * The screen phases the voice UI switches between.
 */
package com.bean.client.voice.ui

enum class VoiceScreenPhase {
  FIRST_RECORDING_ENTRY,
  RECORDING,
}
