/*
 * Pure boolean rules that gate voice entry: a guest with a first recording pending sees the guide,
 * a guest without microphone permission opens guest entry, and a stop in flight defers fresh
 * entry.
 */
package com.bean.client.voice.ui

internal object VoiceEntryGatePolicy {
  fun shouldShowFirstRecordingGuide(
    hasLoginSession: Boolean,
    firstRecordingExperiencePending: Boolean,
  ): Boolean {
    return !hasLoginSession && firstRecordingExperiencePending
  }

  fun shouldOpenGuestEntryForMicrophonePermission(
    hasLoginSession: Boolean,
    microphonePermissionGranted: Boolean,
  ): Boolean {
    return !hasLoginSession && !microphonePermissionGranted
  }

  fun shouldDeferFreshEntryUntilStopCompletes(
    stopInFlight: Boolean,
  ): Boolean {
    return stopInFlight
  }
}
