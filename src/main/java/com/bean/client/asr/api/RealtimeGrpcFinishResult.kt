package com.bean.client.asr.api

import com.bean.client.records.domain.RealtimeAckRange

/**
 * gRPC finish 的结果。
 */
data class RealtimeGrpcFinishResult(
    val status: String,
    val missingRanges: List<RealtimeAckRange>,
    val fullAudioFallbackRequired: Boolean,
    val fallbackReason: String?,
    val contiguousAckSequence: Long,
    val lastFrameSequence: Long,
)
