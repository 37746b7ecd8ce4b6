package com.bean.client.asr.domain

/**
 * warmup 阶段临时缓存的音频批次。
 */
data class AppStreamingAsrWarmupAudioBatch(
    val payload: ByteArray,
    val elapsedMs: Long,
    val durationMs: Int,
    val chunkCount: Int,
    val droppedBytes: Int,
)
