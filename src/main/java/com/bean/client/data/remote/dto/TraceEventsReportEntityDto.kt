/*
 * Holds two nullable counts, accepted and dropped, read from a report response.
 */
package com.bean.client.data.remote.dto

data class TraceEventsReportEntityDto(
    val accepted: Int?,
    val dropped: Int?,
)
