/*
 * Waits, then schedules a Volc reconnect with the caller's options.
 */
package com.bean.client.voice.ui

import kotlinx.coroutines.delay

suspend fun VoiceViewModel.delayedVolcReconnect(
    waitMs: Long,
    forceReconnect: Boolean,
    afterReconnect: (() -> Unit)?,
) {
    // Short waits are raised to 1200 ms, so 0 waits 1200.
    delay(waitMs.coerceAtLeast(1_200L))
    scheduleVolcReconnect(forceReconnect, afterReconnect)
}
