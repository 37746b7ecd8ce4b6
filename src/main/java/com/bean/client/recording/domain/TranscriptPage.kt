/*
 * One page of segments; the paging numbers and status are nullable, but segments is not.
 */
package com.bean.client.recording.domain

data class TranscriptPage(
    val pageNum: Int?,
    val pageSize: Int?,
    val recordId: String?,
    val segments: List<TranscriptSegment>,
    val total: Int?,
    val transcriptStatus: String?,
)
