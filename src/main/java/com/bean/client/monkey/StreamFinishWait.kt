package com.bean.client.monkey

import com.bean.client.asr.api.RealtimeAsrStream
import com.bean.client.asr.api.RealtimeGrpcFinishResult
import com.bean.client.asr.domain.AsrStreamController
import kotlinx.coroutines.withTimeout

internal suspend fun streamFinishWait(
    state: RealtimeRecordingE2eProbe.RealtimeE2eState,
    stream: AsrStreamController
): String {
    // Casts to RealtimeAsrStream and throws if the controller is another type; a null finish
    // result also fails the probe.
    val finish: RealtimeGrpcFinishResult = withTimeout(20_000L) {
        (stream as RealtimeAsrStream).finishGrpc(true)
    } ?: error("grpc finish returned null")
    // Stored on state so the fallback flag outlives this call.
    state.finishFallbackRequired = finish.fullAudioFallbackRequired
    return "status=${finish.status.ifBlank { "-" }} fallback=${finish.fullAudioFallbackRequired} reason=${finish.fallbackReason ?: "-"} missing=${finish.missingRanges.size} ack=${finish.contiguousAckSequence} last=${finish.lastFrameSequence}。"
}
