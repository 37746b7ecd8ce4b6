/*
 * One page of a record's transcript segments with the total count; every field may be null.
 */
package com.bean.client.data.remote.dto

data class TranscriptPageEntityDto(
    val pageNum: Int?,
    val pageSize: Int?,
    val recordId: String?,
    val segments: List<TranscriptSegmentDto>?,
    val total: Int?,
    val transcriptStatus: String?,
)
