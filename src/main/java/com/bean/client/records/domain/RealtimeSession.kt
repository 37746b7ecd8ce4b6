/*
 * Describes an open realtime session by its ids, tokens and stream endpoint, and tracks the
 * acknowledged and durable sequence positions, with the durable one starting at 0.
 */
package com.bean.client.records.domain

data class RealtimeSession(
    val recordId: String,
    val sessionId: String,
    val streamToken: String,
    val resumeToken: String,
    val streamEndpoint: String,
    val contiguousAckSequence: Long,
    val lastDurableSequence: Long = 0L,
    val previewContinuationTipVisible: Boolean = false,
    val businessScope: RecordingBusinessScope? = null
)
