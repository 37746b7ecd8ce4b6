/*
 * Waits a fixed 1200 ms, then schedules a Volc reconnect with the given options.
 */
package com.bean.client.voice.ui

import kotlinx.coroutines.delay

suspend fun VoiceViewModel.volcReconnectAfterDelay(
    forceReconnect: Boolean,
    afterReconnect: (() -> Unit)?,
) {
    delay(1_200L)
    scheduleVolcReconnect(forceReconnect, afterReconnect)
}
