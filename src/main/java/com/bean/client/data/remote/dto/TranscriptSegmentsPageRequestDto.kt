/*
 * Request for one page of a record's transcript segments.
 */
package com.bean.client.data.remote.dto

data class TranscriptSegmentsPageRequestDto(
    val recordId: String,
    val pageNum: Int,
    val pageSize: Int,
)
