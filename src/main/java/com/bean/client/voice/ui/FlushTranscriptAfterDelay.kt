/*
 * Waits 48 ms, then flushes the transcript UI immediately.
 */
package com.bean.client.voice.ui

import kotlinx.coroutines.delay

suspend fun VoiceViewModel.flushTranscriptAfterDelay() {
    delay(48L)
    flushTranscriptUiNow()
}
