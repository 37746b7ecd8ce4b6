/*
 * Blocks the login prompt only while a guest realtime recording is actually in progress.
 */
package com.bean.client.voice.ui

internal object VoiceGuestRealtimeAuthPolicy {
  fun shouldBlockLoginPrompt(
    isRecording: Boolean,
    isGuestRealtimeRecording: Boolean,
  ): Boolean {
    return isRecording && isGuestRealtimeRecording
  }
}
