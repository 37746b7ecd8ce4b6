/*
 * Declares the Retrofit suspend calls for records: two paged listings, a two-endpoint import,
 * audio deletion and two retry actions. Every call POSTs a serialized request body and returns the
 * parsed response, and the calling coroutine suspends until that response or an exception arrives.
 * All calls but deleteAudioRecord send the static Suppress-Business-Error-Dialog: true header.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.BooleanBizResponse
import com.bean.client.data.remote.dto.DeleteAudioRecordRequestDto
import com.bean.client.data.remote.dto.RecordCreateResponseDto
import com.bean.client.data.remote.dto.RecordIdRequestDto
import com.bean.client.data.remote.dto.RecordImportInitRequestDto
import com.bean.client.data.remote.dto.RecordImportInitResponseDto
import com.bean.client.data.remote.dto.RecordImportSubmitRequestDto
import com.bean.client.data.remote.dto.RecordsPageRequestDto
import com.bean.client.data.remote.dto.RecordsPageResponse
import com.bean.client.data.remote.dto.SimpleBizResponse

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RecordsApiService {

    /**
     * Uses the same request and response types as fetchRecordsPageByBusinessScope. Only the path
     * differs, so the caller chooses the listing by which method it calls, not by the body.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/conversations/page")
    suspend fun fetchRecordsPage(
        @Body body: RecordsPageRequestDto,
    ): RecordsPageResponse

    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/page")
    suspend fun fetchRecordsPageByBusinessScope(
        @Body body: RecordsPageRequestDto,
    ): RecordsPageResponse

    /**
     * Import spans two endpoints: init returns its own envelope type, while submit returns an
     * envelope of RecordCreateResponseDto.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/import/init")
    suspend fun importInit(
        @Body body: RecordImportInitRequestDto,
    ): BizEnvelope<RecordImportInitResponseDto>

    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/import/submit")
    suspend fun importSubmit(
        @Body body: RecordImportSubmitRequestDto,
    ): BizEnvelope<RecordCreateResponseDto>

    /**
     * Sent without the suppress header, unlike every other call in this interface.
     */
    @POST("api/app/records/audio/delete")
    suspend fun deleteAudioRecord(
        @Body body: DeleteAudioRecordRequestDto,
    ): BooleanBizResponse

    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/transcript/retry")
    suspend fun retryTranscript(
        @Body body: RecordIdRequestDto,
    ): SimpleBizResponse

    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/summary/retry")
    suspend fun retrySummary(
        @Body body: RecordIdRequestDto,
    ): SimpleBizResponse
}
