/*
 * Connects the stream within 15 seconds, then fails unless the controller reports both an existing
 * stream and a connected state, returning a status message.
 */
package com.bean.client.monkey

import com.bean.client.asr.api.AsrStreamCallbacks
import com.bean.client.asr.domain.AsrStreamController
import kotlinx.coroutines.withTimeout

internal class StreamReadyCheck(
    private val stream: AsrStreamController,
    private val callbacks: AsrStreamCallbacks,
) {
    suspend operator fun invoke(): String {
        withTimeout(15_000) { StreamConnectAttempt(stream, callbacks)() }
        check(stream.hasStream()) { "Check failed." }
        check(stream.isConnected()) { "Check failed." }
        return "StreamReady 成功，gRPC 已连接。"
    }
}
