/*
 * Declares one Retrofit call that reports a batch of trace events.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.TraceEventsReportRequestDto
import com.bean.client.data.remote.dto.TraceEventsReportResponseDto

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TraceApiService {
    /**
     * The trace id travels in the X-Trace-Id header, separate from the event body.
     */
    @POST("api/app/trace/events/report")
    suspend fun reportEvents(
        @Header("X-Trace-Id") traceId: String,
        @Body body: TraceEventsReportRequestDto,
    ): TraceEventsReportResponseDto
}
