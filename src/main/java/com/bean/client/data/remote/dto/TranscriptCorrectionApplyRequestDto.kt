/*
 * Request body to apply one transcript text correction, with EDIT_CURRENT as the default
 * operation.
 */
package com.bean.client.data.remote.dto

data class TranscriptCorrectionApplyRequestDto(
    val traceId: String,
    val recordId: String,
    val operationType: String = "EDIT_CURRENT",
    val segmentNo: Int,
    val sourceText: String,
    val targetText: String,
    val occurrenceIndex: Int,
)
