/*
 * Immutable value pairing a source string with from and to sequence numbers.
 */
package com.bean.client.asr.domain

internal data class RealtimeLocalOnlyBacklogEvent(
    val source: String,
    val fromSequence: Long,
    val toSequence: Long,
)
