/*
 * Finishes the gRPC stream within 20 s, records on the shared probe state whether a full-audio
 * fallback is required, and returns a one-line summary of the finish result.
 */
package com.bean.client.monkey

import com.bean.client.asr.api.RealtimeGrpcFinishResult
import com.bean.client.asr.domain.AsrStreamController
import kotlinx.coroutines.withTimeout

internal suspend fun streamFinishWait(
    state: RealtimeRecordingE2eProbe.RealtimeE2eState,
    stream: AsrStreamController
): String {
    // A null finish result fails the probe.
    val finish: RealtimeGrpcFinishResult = withTimeout(20_000L) {
        stream.finishGrpc(true)
    } ?: error("grpc finish returned null")
    state.finishFallbackRequired = finish.fullAudioFallbackRequired
    // A blank status and a null fallback reason print as "-", so every field has a value.
    return "status=${finish.status.ifBlank { "-" }} fallback=${finish.fullAudioFallbackRequired} reason=${finish.fallbackReason ?: "-"} missing=${finish.missingRanges.size} ack=${finish.contiguousAckSequence} last=${finish.lastFrameSequence}。"
}
