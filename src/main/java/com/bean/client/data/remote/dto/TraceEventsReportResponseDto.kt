/*
 * Response for a trace-events report; the payload may arrive under either entity or data.
 */
package com.bean.client.data.remote.dto

data class TraceEventsReportResponseDto(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: TraceEventsReportEntityDto? = null,
    val data: TraceEventsReportEntityDto? = null,
) {
    /**
     * Codes are trimmed first, and a null success with a null code gives false.
     */
    val isBizSuccess: Boolean
        get() = success == true || code?.trim() == "10000" || code?.trim() == "200"
}
