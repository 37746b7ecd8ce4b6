package com.bean.client.voice.domain

/**
 * 预览窗口聚合状态（不可变）。
 *
 * - [startElapsedMs]：本轮录音起点（毫秒）。
 * - [stopSent]：是否已发送停止。
 * - [lastStopAttemptAtMs]：最近一次 stop 尝试时间。
 * - [expired]：是否已过期。
 */
data class AsrPreviewWindowState(
    val startElapsedMs: Long = 0L,
    val stopSent: Boolean = false,
    val lastStopAttemptAtMs: Long = 0L,
    val expired: Boolean = false,
)
