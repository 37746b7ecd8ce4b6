/*
 * Connects the ASR stream controller with the given callbacks, suspending until connect returns.
 */
package com.bean.client.monkey

import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.domain.AsrStreamController

internal class StreamConnectAttempt(
    private val stream: AsrStreamController,
    private val callbacks: AsrStreamCallbacks,
) {
    suspend operator fun invoke() {
        stream.connect(callbacks = callbacks)
    }
}
