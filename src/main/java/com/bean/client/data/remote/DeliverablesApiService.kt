/*
 * Retrofit endpoints for deliverables, explore listings, filter trees and favorites, all as
 * suspend functions that return parsed response bodies, so a non-2xx status surfaces as an
 * HttpException. Paths are relative to the Retrofit base URL. Methods marked
 * Suppress-Business-Error-Dialog send that header on every call, and whatever reads it decides how
 * business errors are shown.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.AnalysisShareUrlResponse
import com.bean.client.data.remote.dto.ArtifactDetailResponse
import com.bean.client.data.remote.dto.DeliverableAssetCandidateResponse
import com.bean.client.data.remote.dto.DeliverableAssetCandidatesRequestDto
import com.bean.client.data.remote.dto.DeliverableDefaultCopyResponse
import com.bean.client.data.remote.dto.DeliverableGenerationConfigResponse
import com.bean.client.data.remote.dto.DeliverableIdRequestDto
import com.bean.client.data.remote.dto.DeliverablePresentationPreviewImagesResponse
import com.bean.client.data.remote.dto.DeliverableRetryRequestDto
import com.bean.client.data.remote.dto.DeliverableTitleUpdateRequestDto
import com.bean.client.data.remote.dto.DeliverableTypesResponse
import com.bean.client.data.remote.dto.DeliverablesAllResponse
import com.bean.client.data.remote.dto.DeliverablesCreateRequest
import com.bean.client.data.remote.dto.DeliverablesDeleteResponse
import com.bean.client.data.remote.dto.DeliverablesPageRequestDto
import com.bean.client.data.remote.dto.DeliverablesQueryResponse
import com.bean.client.data.remote.dto.DeliverablesRetryResponse
import com.bean.client.data.remote.dto.DeliverablesSubmitResponse
import com.bean.client.data.remote.dto.DeliverablesTitleUpdateResponse
import com.bean.client.data.remote.dto.ExploreDeliverablesResponse
import com.bean.client.data.remote.dto.ExploreFilterTreeResponse
import com.bean.client.data.remote.dto.FavoriteAcceptedResponse
import com.bean.client.data.remote.dto.FavoriteAddRequestDto
import com.bean.client.data.remote.dto.FavoriteCancelRequestDto
import com.bean.client.data.remote.dto.FavoriteClearResponse
import com.bean.client.data.remote.dto.FavoriteMutationResponse
import com.bean.client.data.remote.dto.ProfileFavoritePageRequestDto
import com.bean.client.data.remote.dto.ProfileFavoritePageResponse
import com.bean.client.data.remote.dto.RecordIdRequestDto
import com.bean.client.data.remote.dto.RecordingLoadingCopyResponse
import com.bean.client.data.remote.dto.RecordingLoadingRequestDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 交付物相关 HTTP：创建、分页、改名、删除、重试、分享链接与预览图。
 */
interface DeliverablesApiService {

    /**
     * Uses the same request DTO and response type as fetchDeliverablesAll; only the path differs.
     */
    @POST("api/app/records/deliverables/page")
    suspend fun fetchDeliverablesPage(@Body body: DeliverablesPageRequestDto): DeliverablesAllResponse

    @POST("api/app/records/deliverables/all")
    suspend fun fetchDeliverablesAll(@Body body: DeliverablesPageRequestDto): DeliverablesAllResponse

    /**
     * Reuses the records paging DTO but parses a separate explore response type.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/explore/deliverables/page")
    suspend fun fetchExploreDeliverablesPage(
        @Body body: DeliverablesPageRequestDto
    ): ExploreDeliverablesResponse

    /**
     * Takes no parameters; the type list comes entirely from the server.
     */
    @GET("api/app/meta/deliverable-types")
    suspend fun deliverableTypes(): DeliverableTypesResponse

    /**
     * Retrofit URL-encodes recordId into the query string.
     */
    @GET("api/app/meta/deliverable-default-copy")
    suspend fun deliverableDefaultCopy(
        @Query("recordId") recordId: String
    ): DeliverableDefaultCopyResponse

    /**
     * Both query parameters are non-null, so every call sends recordId and cardType.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @GET("api/app/records/deliverable-generation/config")
    suspend fun deliverableGenerationConfig(
        @Query("recordId") recordId: String,
        @Query("cardType") cardType: String
    ): DeliverableGenerationConfigResponse

    /**
     * Sends the array as a JSON array, so one call can submit several create requests; an empty
     * array sends [].
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/deliverables")
    suspend fun createDeliverables(@Body items: Array<DeliverablesCreateRequest>): DeliverablesSubmitResponse

    /**
     * Takes recordId as a query parameter, where the create call takes a request body.
     */
    @GET("api/app/records/deliverables/queryByRecordId")
    suspend fun deliverablesQueryByRecordId(
        @Query("recordId") recordId: String
    ): DeliverablesQueryResponse

    /**
     * Posts a request DTO and gets copy text back, even though the path reads as a loading action.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/loading")
    suspend fun recordsLoading(@Body body: RecordingLoadingRequestDto): RecordingLoadingCopyResponse

    /**
     * Looks up by deliverableId, not recordId.
     */
    @GET("api/app/records/deliverables/artifact/detail")
    suspend fun artifactDetail(@Query("deliverableId") deliverableId: String): ArtifactDetailResponse

    /**
     * Same body and response type as infographicShareUrl; only the path differs.
     */
    @POST("api/app/records/analysis/share/url")
    suspend fun analysisShareUrl(@Body body: RecordIdRequestDto): AnalysisShareUrlResponse

    /**
     * Shares the request and response shapes of analysisShareUrl.
     */
    @POST("api/app/records/analysis/infographic/share/url")
    suspend fun infographicShareUrl(@Body body: RecordIdRequestDto): AnalysisShareUrlResponse

    /**
     * Fetches preview images for one deliverable, keyed by deliverableId in the query string.
     */
    @GET("api/app/records/deliverables/presentation/preview-images")
    suspend fun presentationPreviewImages(
        @Query("deliverableId") deliverableId: String
    ): DeliverablePresentationPreviewImagesResponse

    /**
     * Renames through a POST body rather than a path parameter.
     */
    @POST("api/app/records/deliverables/title/update")
    suspend fun updateDeliverableTitle(
        @Body body: DeliverableTitleUpdateRequestDto
    ): DeliverablesTitleUpdateResponse

    /**
     * Deletes through POST with the ID in the body; no DELETE verb is used.
     */
    @POST("api/app/records/deliverables/delete")
    suspend fun deleteDeliverable(@Body body: DeliverableIdRequestDto): DeliverablesDeleteResponse

    /**
     * Takes the same body and response type as refreshDeliverableAssetCandidates, which differs
     * only in path.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/deliverable-assets/candidates/detail")
    suspend fun deliverableAssetCandidates(
        @Body body: DeliverableAssetCandidatesRequestDto
    ): DeliverableAssetCandidateResponse

    /**
     * Same request and response shapes as deliverableAssetCandidates, sent to the refresh path.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/deliverable-assets/candidates/refresh")
    suspend fun refreshDeliverableAssetCandidates(
        @Body body: DeliverableAssetCandidatesRequestDto
    ): DeliverableAssetCandidateResponse

    /**
     * Retry posts its own request DTO and returns a retry-specific response type.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/records/deliverables/retry")
    suspend fun retryDeliverable(@Body body: DeliverableRetryRequestDto): DeliverablesRetryResponse

    /**
     * No parameters; returns the full explore filter tree in one call.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @GET("api/app/explore/industry-occupation-scenes/tree")
    suspend fun fetchExploreFilterTree(): ExploreFilterTreeResponse

    /**
     * Pages favorites using a profile-specific request DTO.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/favorites/page")
    suspend fun fetchFavoritePage(
        @Body body: ProfileFavoritePageRequestDto
    ): ProfileFavoritePageResponse

    /**
     * Add and cancel both return FavoriteMutationResponse.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/favorites/add")
    suspend fun addFavorite(@Body body: FavoriteAddRequestDto): FavoriteMutationResponse

    /**
     * Sends exactly the same request as cancelFavoriteAccepted; only the parsed response type
     * differs.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/favorites/cancel")
    suspend fun cancelFavorite(@Body body: FavoriteCancelRequestDto): FavoriteMutationResponse

    /**
     * Same path and body as cancelFavorite, but the reply is read as FavoriteAcceptedResponse.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/favorites/cancel")
    suspend fun cancelFavoriteAccepted(@Body body: FavoriteCancelRequestDto): FavoriteAcceptedResponse

    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/favorites/clear")
    suspend fun clearFavorites(): FavoriteClearResponse
}
