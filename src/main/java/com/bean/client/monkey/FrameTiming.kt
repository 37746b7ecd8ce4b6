/*
 * Holds a frame's sequence number, elapsed milliseconds and duration in milliseconds.
 */
package com.bean.client.monkey

internal data class FrameTiming(
    val sequence: Long,
    val elapsedMs: Long,
    val durationMs: Int,
)
