/*
 * Groups ids, segment number, source and target text and occurrence index, all non-null.
 */
package com.bean.client.recording.domain

data class TranscriptCorrectionRequest(
    val traceId: String,
    val recordId: String,
    val segmentNo: Int,
    val sourceText: String,
    val targetText: String,
    val occurrenceIndex: Int,
)
