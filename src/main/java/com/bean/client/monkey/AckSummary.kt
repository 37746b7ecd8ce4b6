/*
 * Waits up to 8 s for the audio acknowledgement, then reports the last ack and the stream's sent
 * frame sequence.
 */
package com.bean.client.monkey

import com.bean.client.asr.domain.AsrStreamController
import kotlinx.coroutines.withTimeout

internal suspend fun ackSummary(
    state: RealtimeRecordingE2eProbe.RealtimeE2eState,
    stream: AsrStreamController
): String {
    withTimeout(8_000L) {
        state.audioAck.await()
    }
    return "ackReceived=true ack=${state.lastAck.get()} sentSeq=${stream.sentFrameSequence()}。"
}
