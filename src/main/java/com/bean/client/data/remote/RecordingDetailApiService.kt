/*
 * Declares the endpoints behind a single recording's detail views. These include transcript export
 * and paging, the summary and its retry, and title and speaker edits. They also include memory and
 * industry-occupation candidates, H5 analysis templates and regeneration, a share URL, and loading
 * copy. Lookups are mostly GETs keyed by recordId, as a query parameter or a path segment. Changes
 * are POSTs with DTO bodies, several answered by SimpleBizResponse. Two calls stand apart: export
 * returns a raw Response<String>, and summary retry suppresses the business error dialog.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.AnalysisShareUrlResponse
import com.bean.client.data.remote.dto.H5DslRegenerateRequestDto
import com.bean.client.data.remote.dto.H5PageTemplatesResponse
import com.bean.client.data.remote.dto.IndustryOccupationCandidatesResponse
import com.bean.client.data.remote.dto.IndustryOccupationSelectionRequestDto
import com.bean.client.data.remote.dto.IndustryOccupationSelectionResponse
import com.bean.client.data.remote.dto.RecordIdRequestDto
import com.bean.client.data.remote.dto.RecordTitleUpdateRequestDto
import com.bean.client.data.remote.dto.RecordingLoadingCopyResponse
import com.bean.client.data.remote.dto.RecordingLoadingRequestDto
import com.bean.client.data.remote.dto.RecordsDetailResponse
import com.bean.client.data.remote.dto.RecordsSummaryResponse
import com.bean.client.data.remote.dto.SimpleBizResponse
import com.bean.client.data.remote.dto.SpeakerCandidateConfirmRequestDto
import com.bean.client.data.remote.dto.SpeakerCandidateFeedbackRequestDto
import com.bean.client.data.remote.dto.SpeakerMemoryCandidatesResponse
import com.bean.client.data.remote.dto.SpeakerTimelineResponse
import com.bean.client.data.remote.dto.SpeakerUpdateRequestDto
import com.bean.client.data.remote.dto.TranscriptCorrectionApplyRequestDto
import com.bean.client.data.remote.dto.TranscriptSegmentsPageRequestDto
import com.bean.client.data.remote.dto.TranscriptSegmentsPageResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface RecordingDetailApiService {
    /**
     * The raw Response does not throw on non-2xx statuses, so the caller must check isSuccessful.
     * On failure body() is null and the error is in errorBody().
     */
    @Streaming
    @Headers("Accept: text/plain, */*")
    @GET("api/app/records/transcript/export")
    suspend fun exportTranscript(
        @Query("recordId") recordId: String
    ): Response<String>

    @GET("api/app/records/detail")
    @Headers("X-Audio-Crypto-Support: VBA1")
    suspend fun recordsDetail(
        @Query("recordId") recordId: String
    ): RecordsDetailResponse

    @GET("api/app/records/summary")
    suspend fun recordsSummary(
        @Query("recordId") recordId: String
    ): RecordsSummaryResponse

    /**
     * Same dialog-suppression header as record completion, so a failed retry can be handled by the
     * caller quietly.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/summary/retry")
    suspend fun recordsSummaryRetry(
        @Body body: RecordIdRequestDto
    ): SimpleBizResponse

    @POST("api/app/records/title/update")
    suspend fun updateTitle(
        @Body body: RecordTitleUpdateRequestDto
    ): SimpleBizResponse

    @POST("api/app/records/speakers/update")
    suspend fun updateRecordSpeakers(
        @Body body: SpeakerUpdateRequestDto
    ): SimpleBizResponse

    @GET("api/app/records/speakers/timeline")
    suspend fun speakerTimeline(
        @Query("recordId") recordId: String
    ): SpeakerTimelineResponse

    /**
     * Paging options go in a POST body here, whereas most other record lookups use query
     * parameters.
     */
    @POST("api/app/records/transcript/segments/page")
    suspend fun transcriptSegmentsPage(
        @Body body: TranscriptSegmentsPageRequestDto
    ): TranscriptSegmentsPageResponse

    @POST("api/app/records/transcript/corrections/apply")
    suspend fun applyTranscriptCorrection(
        @Body body: TranscriptCorrectionApplyRequestDto
    ): SimpleBizResponse

    /**
     * recordId is inserted as a path segment, which Retrofit URL-encodes by default.
     */
    @GET("api/app/records/{recordId}/memory-candidates")
    suspend fun speakerMemoryCandidates(
        @Path("recordId") recordId: String
    ): SpeakerMemoryCandidatesResponse

    @POST("api/app/records/memory-candidates/feedback")
    suspend fun feedbackSpeakerCandidate(
        @Body body: SpeakerCandidateFeedbackRequestDto
    ): SimpleBizResponse

    /**
     * Same path-segment pattern as the memory candidates call; selection then goes through the
     * POST below.
     */
    @GET("api/app/records/{recordId}/industry-occupation-candidates")
    suspend fun industryOccupationCandidates(
        @Path("recordId") recordId: String
    ): IndustryOccupationCandidatesResponse

    @POST("api/app/records/industry-occupation-candidates/select")
    suspend fun selectIndustryOccupationCandidate(
        @Body body: IndustryOccupationSelectionRequestDto
    ): IndustryOccupationSelectionResponse

    @POST("api/app/records/speaker-candidates/confirm")
    suspend fun confirmSpeakerCandidate(
        @Body body: SpeakerCandidateConfirmRequestDto
    ): SimpleBizResponse

    /**
     * Templates are fetched by code, not by recordId.
     */
    @GET("api/app/records/analysis/h5-dsl/page-templates")
    suspend fun h5PageTemplates(
        @Query("code") code: String
    ): H5PageTemplatesResponse

    @POST("api/app/records/analysis/h5-dsl/regenerate")
    suspend fun regenerateH5Dsl(
        @Body body: H5DslRegenerateRequestDto
    ): SimpleBizResponse

    /**
     * Shares RecordIdRequestDto with summary retry, so both send only the record id in the body.
     */
    @POST("api/app/records/analysis/share/url")
    suspend fun analysisShareUrl(
        @Body body: RecordIdRequestDto
    ): AnalysisShareUrlResponse

    /**
     * Sends a request DTO and gets back a loading copy response DTO.
     */
    @POST("api/app/records/loading")
    suspend fun recordsLoading(
        @Body body: RecordingLoadingRequestDto
    ): RecordingLoadingCopyResponse
}
