/*
 * Describes one span of frames by sequence numbers and elapsed milliseconds.
 */
package com.bean.client.records.domain

data class RealtimeAckRange(
    val fromSequence: Long,
    val toSequence: Long,
    val fromElapsedMs: Long,
    val toElapsedMs: Long,
)
