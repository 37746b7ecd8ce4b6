package com.bean.client.asr.domain

/**
 * 暖启动缓存写入结果。
 */
data class AppStreamingAsrWarmupEnqueueResult(
    val accepted: Boolean,
    val queuedBytes: Int,
    val droppedBytes: Int,
)
