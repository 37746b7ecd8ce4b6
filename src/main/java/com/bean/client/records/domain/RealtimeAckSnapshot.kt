/*
 * Acknowledgement state: contiguous sequence, received and missing ranges, optional partial
 * transcript.
 */
package com.bean.client.records.domain

data class RealtimeAckSnapshot(
    val contiguousAckSequence: Long,
    val receivedRanges: List<RealtimeAckRange>,
    val missingRanges: List<RealtimeAckRange>,
    val transcriptPartial: String?,
)
