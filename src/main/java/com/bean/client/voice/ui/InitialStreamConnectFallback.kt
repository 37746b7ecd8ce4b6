/*
 * After a failed initial stream connect, stages queued PCM locally and forces a reconnect.
 */
package com.bean.client.voice.ui

suspend fun VoiceViewModel.initialStreamConnectFallback() {
    stageQueuedPcmLocally(
        "initial_stream_connect_failed",
        Int.MAX_VALUE,
    )
    scheduleVolcReconnect(true)
}
