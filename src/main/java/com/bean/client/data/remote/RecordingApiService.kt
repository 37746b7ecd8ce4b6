/*
 * Declares the recording endpoints. These cover session type metadata and a realtime group (start,
 * frames, finish). They also cover a records group (start, complete, anonymous bind) and a lookup
 * of the active recording. Most calls return a BizEnvelope around a DTO. Completion and anonymous
 * bind return SimpleBizResponse instead. Completion is the one call that can carry a per-request
 * token override.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.ActiveRecordingDto
import com.bean.client.data.remote.dto.AnonymousRecordBindRequestDto
import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.RealtimeFinishRequestDto
import com.bean.client.data.remote.dto.RealtimeFinishResponseDto
import com.bean.client.data.remote.dto.RealtimeFramesRequestDto
import com.bean.client.data.remote.dto.RealtimeFramesResponseDto
import com.bean.client.data.remote.dto.RealtimeStartRequestDto
import com.bean.client.data.remote.dto.RealtimeStartResponseDto
import com.bean.client.data.remote.dto.RecordsCompleteRequestDto
import com.bean.client.data.remote.dto.RecordsStartEntityDto
import com.bean.client.data.remote.dto.RecordsStartRequestDto
import com.bean.client.data.remote.dto.SessionTypeEntityDto
import com.bean.client.data.remote.dto.SimpleBizResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Tag

interface RecordingApiService {
    @GET("api/app/meta/session-types")
    suspend fun sessionTypes(): BizEnvelope<List<SessionTypeEntityDto>>

    /**
     * Returns a start response DTO that the frames and finish calls can use, judging by their
     * separate request types.
     */
    @POST("api/app/realtime-records/start")
    suspend fun realtimeRecordsStart(
        @Body body: RealtimeStartRequestDto
    ): BizEnvelope<RealtimeStartResponseDto>

    @POST("api/app/realtime-records/frames")
    suspend fun realtimeRecordsFrames(
        @Body body: RealtimeFramesRequestDto
    ): BizEnvelope<RealtimeFramesResponseDto>

    @POST("api/app/realtime-records/finish")
    suspend fun realtimeRecordsFinish(
        @Body body: RealtimeFinishRequestDto
    ): BizEnvelope<RealtimeFinishResponseDto>

    @POST("api/app/records/start")
    suspend fun recordsStart(
        @Body body: RecordsStartRequestDto
    ): BizEnvelope<RecordsStartEntityDto>

    /**
     * The Suppress-Business-Error-Dialog header is fixed on every completion request, whichever
     * token is used.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/complete")
    suspend fun recordsComplete(
        @Body body: RecordsCompleteRequestDto,
        @Tag authTokenOverride: AuthTokenOverride? = null
    ): SimpleBizResponse

    @POST("api/app/records/anonymous/bind")
    suspend fun bindAnonymousRecord(
        @Body body: AnonymousRecordBindRequestDto
    ): SimpleBizResponse

    /**
     * Takes no parameters; the server decides which recording is active for the caller.
     */
    @GET("api/app/records/recording/active")
    suspend fun activeRecording(): BizEnvelope<ActiveRecordingDto>
}
