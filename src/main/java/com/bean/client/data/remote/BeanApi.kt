/*
 * Declares the Retrofit endpoints the app calls for sign-in, account and OAuth binding,
 * notifications, records and transcripts, deliverables, the recycle bin and login devices. Each
 * method is a suspend function. Retrofit builds the request from its annotations, resolves the
 * relative path against the base URL, and converts the reply into the declared response type. Most
 * bodies are string-keyed maps, so the key names and value types form the caller's contract with
 * the server. A few methods take typed DTOs or an array instead. Some methods add fixed headers:
 * the dialog-suppression header from BusinessErrorDialogPolicyKt, No-Authentication, or an audio
 * header on record detail.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.AnalysisShareUrlResponse
import com.bean.client.data.remote.dto.AppHomeResponse
import com.bean.client.data.remote.dto.ArtifactDetailResponse
import com.bean.client.data.remote.dto.BooleanBizResponse
import com.bean.client.data.remote.dto.DeliverableAssetCandidateResponse
import com.bean.client.data.remote.dto.DeliverableAssetCandidatesRequestDto
import com.bean.client.data.remote.dto.DeliverableDefaultCopyResponse
import com.bean.client.data.remote.dto.DeliverablesAllResponse
import com.bean.client.data.remote.dto.DeliverablesCreateRequest
import com.bean.client.data.remote.dto.DeliverablesDeleteResponse
import com.bean.client.data.remote.dto.DeliverablesQueryResponse
import com.bean.client.data.remote.dto.DeliverablesRetryResponse
import com.bean.client.data.remote.dto.DeliverablesSubmitResponse
import com.bean.client.data.remote.dto.DeliverablesTitleUpdateResponse
import com.bean.client.data.remote.dto.IndustryRoleOptionsResponse
import com.bean.client.data.remote.dto.LoginDevicesResponse
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.remote.dto.NotificationClearResponse
import com.bean.client.data.remote.dto.NotificationDetailResponse
import com.bean.client.data.remote.dto.NotificationMarkReadResponse
import com.bean.client.data.remote.dto.NotificationsPageResponse
import com.bean.client.data.remote.dto.NotificationsUnreadCountResponse
import com.bean.client.data.remote.dto.OAuthIdentitiesResponse
import com.bean.client.data.remote.dto.RecordsDetailResponse
import com.bean.client.data.remote.dto.RecordsPageResponse
import com.bean.client.data.remote.dto.RecordsSummaryResponse
import com.bean.client.data.remote.dto.RecycleBinPageResponse
import com.bean.client.data.remote.dto.SimpleBizResponse
import com.bean.client.data.remote.dto.TranscriptSegmentsPageResponse
import com.bean.client.data.remote.dto.UserMeResponse
import com.bean.client.data.remote.dto.VerifyIdentityResponse
import com.bean.client.data.remote.dto.WeChatBindResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Every call site gets a deprecation warning, and the message steers new endpoints into smaller
 * typed services instead of this interface.
 */
@Deprecated(
    message = "Legacy aggregate API. Add or inject a business-specific typed Retrofit service instead.",
)
interface BeanApi {
    @POST("api/app/user/phone/bind")
    suspend fun bindPhone(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/user/phone/rebind")
    suspend fun rebindPhone(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/user/phone/one-click-bind")
    suspend fun oneClickBindPhone(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/user/identity/verify")
    suspend fun verifyIdentity(@Body body: Map<String, @JvmSuppressWildcards Any>): VerifyIdentityResponse

    @POST("api/app/user/wechat/bind")
    suspend fun bindWeChat(@Body body: Map<String, @JvmSuppressWildcards Any>): WeChatBindResponse

    @POST("api/app/user/wechat/rebind")
    suspend fun rebindWeChat(@Body body: Map<String, @JvmSuppressWildcards Any>): WeChatBindResponse

    /**
     * Map<String, String> needs no wildcard suppression because String is final, so Kotlin emits
     * no wildcard for it.
     */
    @POST("api/app/records/analysis/share/url")
    suspend fun analysisShareUrl(@Body body: Map<String, String>): AnalysisShareUrlResponse

    @POST("api/app/records/analysis/infographic/share/url")
    suspend fun infographicShareUrl(@Body body: Map<String, String>): AnalysisShareUrlResponse

    @POST
    suspend fun aliyunOneKeyLogin(
        @Url path: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): LoginResponse

    @GET("api/app/auth/oauth/identities")
    suspend fun oauthIdentities(): OAuthIdentitiesResponse

    @POST("api/app/auth/oauth/login")
    suspend fun oauthLogin(@Body body: Map<String, @JvmSuppressWildcards Any>): LoginResponse

    @GET("api/app/user/me")
    suspend fun userMe(): UserMeResponse

    /**
     * Same path as userMe but sent as PUT with a partial map of fields; the reply has the same
     * user type as the GET.
     */
    @PUT("api/app/user/me")
    suspend fun updateUserMe(@Body body: Map<String, @JvmSuppressWildcards Any>): UserMeResponse

    @POST("api/app/auth/oauth/login/risk/verify-bound-phone")
    suspend fun verifyOAuthRiskBoundPhone(@Body body: Map<String, @JvmSuppressWildcards Any>): LoginResponse

    @POST("api/app/auth/oauth/rebind")
    suspend fun rebindOAuth(@Body body: Map<String, @JvmSuppressWildcards Any>): WeChatBindResponse

    @POST("api/app/auth/oauth/unbind")
    suspend fun unbindOAuth(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/notifications/page")
    suspend fun notificationsPage(@Body body: Map<String, @JvmSuppressWildcards Any>): NotificationsPageResponse

    @GET("api/app/notifications/detail")
    suspend fun notificationDetail(@Query("notificationId") notificationId: String): NotificationDetailResponse

    @GET("api/app/notifications/unread-count")
    suspend fun notificationsUnreadCount(): NotificationsUnreadCountResponse

    @POST("api/app/notifications/read")
    suspend fun notificationRead(@Body body: Map<String, @JvmSuppressWildcards Any>): NotificationMarkReadResponse

    @POST("api/app/notifications/clear")
    suspend fun notificationClear(): NotificationClearResponse

    /**
     * The paged and the "all" endpoints share one response type, so callers can read the same
     * fields from either.
     */
    @POST("api/app/records/deliverables/page")
    suspend fun fetchDeliverablesPage(@Body body: Map<String, @JvmSuppressWildcards Any>): DeliverablesAllResponse

    @POST("api/app/records/deliverables/all")
    suspend fun fetchDeliverablesAll(@Body body: Map<String, @JvmSuppressWildcards Any>): DeliverablesAllResponse

    @GET("api/app/meta/deliverable-default-copy")
    suspend fun deliverableDefaultCopy(@Query("recordId") recordId: String): DeliverableDefaultCopyResponse

    @GET("api/app/meta/industry-role-options")
    suspend fun industryRoleOptions(): IndustryRoleOptionsResponse

    @GET("api/app/records/deliverables/artifact/detail")
    suspend fun artifactDetail(@Query("deliverableId") deliverableId: String): ArtifactDetailResponse

    @POST("api/app/records/conversations/page")
    suspend fun fetchRecordsPage(@Body body: Map<String, @JvmSuppressWildcards Any>): RecordsPageResponse

    @POST("api/app/records/transcript/segments/page")
    suspend fun transcriptSegmentsPage(@Body body: Map<String, @JvmSuppressWildcards Any>): TranscriptSegmentsPageResponse

    @POST("api/app/records/transcript/corrections/apply")
    suspend fun applyTranscriptCorrection(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/records/audio/delete")
    suspend fun deleteAudioRecord(@Body body: Map<String, @JvmSuppressWildcards Any>): BooleanBizResponse

    @GET("api/app/records/summary")
    suspend fun recordsSummary(@Query("recordId") recordId: String): RecordsSummaryResponse

    @POST("api/app/records/summary/retry")
    suspend fun recordsSummaryRetry(@Body body: Map<String, String>): SimpleBizResponse

    /**
     * The fixed header is sent on every detail request; its value is a literal the server matches,
     * and callers cannot change it per call.
     */
    @GET("api/app/records/detail")
    @Headers("X-Audio-Crypto-Support: VBA1")
    suspend fun recordsDetail(@Query("recordId") recordId: String): RecordsDetailResponse

    @GET("api/app/home/lifecycle")
    suspend fun appHome(): AppHomeResponse

    @GET("api/app/records/deliverables/queryByRecordId")
    suspend fun deliverablesQueryByRecordId(@Query("recordId") recordId: String): DeliverablesQueryResponse

    @POST("api/app/records/deliverables/delete")
    suspend fun deleteDeliverable(@Body body: Map<String, @JvmSuppressWildcards Any>): DeliverablesDeleteResponse

    @POST("api/app/auth/oauth/bind")
    suspend fun bindOAuth(@Body body: Map<String, @JvmSuppressWildcards Any>): WeChatBindResponse

    /**
     * The header line is a compile-time constant built from HEADER_SUPPRESS_BUSINESS_ERROR_DIALOG,
     * and its value "true" is one that BusinessErrorDialogPolicy.isSuppressedHeaderValue accepts.
     * Reading the detail and refreshing it both carry the flag and share the typed request DTO.
     */
    @Headers("$HEADER_SUPPRESS_BUSINESS_ERROR_DIALOG: true")
    @POST("api/app/records/deliverable-assets/candidates/detail")
    suspend fun deliverableAssetCandidates(
        @Body body: DeliverableAssetCandidatesRequestDto,
    ): DeliverableAssetCandidateResponse

    @Headers("$HEADER_SUPPRESS_BUSINESS_ERROR_DIALOG: true")
    @POST("api/app/records/deliverable-assets/candidates/refresh")
    suspend fun refreshDeliverableAssetCandidates(
        @Body body: DeliverableAssetCandidatesRequestDto,
    ): DeliverableAssetCandidateResponse

    /**
     * Same path and body as sendAuthenticatedSmsCode; the only difference is the No-Authentication
     * header, so pick the method that matches whether this request should carry that marker.
     */
    @Headers("No-Authentication: true")
    @POST("api/app/auth/sms/send")
    suspend fun sendSmsCode(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/auth/sms/send")
    suspend fun sendAuthenticatedSmsCode(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/auth/login")
    suspend fun login(@Body body: Map<String, @JvmSuppressWildcards Any>): LoginResponse

    @POST("api/app/auth/wechat/login")
    suspend fun wechatLogin(@Body body: Map<String, @JvmSuppressWildcards Any>): LoginResponse

    @GET("api/app/user/login-devices")
    suspend fun loginDevices(): LoginDevicesResponse

    @POST("api/app/auth/login/device-switch/confirm")
    suspend fun confirmLoginDeviceSwitch(@Body body: Map<String, @JvmSuppressWildcards Any>): LoginResponse

    @POST("api/app/user/login-devices/offline")
    suspend fun offlineLoginDevice(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/user/login-devices/remove")
    suspend fun removeLoginDevice(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/recycle-bin/page")
    suspend fun recycleBinPage(@Body body: Map<String, @JvmSuppressWildcards Any>): RecycleBinPageResponse

    @POST("api/app/recycle-bin/restore")
    suspend fun restoreRecycleItem(@Body body: Map<String, @JvmSuppressWildcards Any>): BooleanBizResponse

    @POST("api/app/recycle-bin/purge")
    suspend fun purgeRecycleItem(@Body body: Map<String, @JvmSuppressWildcards Any>): BooleanBizResponse

    @POST("api/app/records/anonymous/bind")
    suspend fun bindAnonymousRecord(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/records/anonymous/session/clear")
    suspend fun clearAnonymousSession(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    @POST("api/app/records/deliverables/title/update")
    suspend fun updateDeliverableTitle(@Body body: Map<String, String>): DeliverablesTitleUpdateResponse

    /**
     * The body is the array itself, serialized as a top-level array rather than wrapped in an
     * object, so several deliverables are submitted in one request. Business errors are marked for
     * suppression.
     */
    @Headers("$HEADER_SUPPRESS_BUSINESS_ERROR_DIALOG: true")
    @POST("api/app/records/deliverables")
    suspend fun createDeliverables(
        @Body items: Array<DeliverablesCreateRequest>,
    ): DeliverablesSubmitResponse

    /**
     * Carries the same suppression header as createDeliverables.
     */
    @Headers("$HEADER_SUPPRESS_BUSINESS_ERROR_DIALOG: true")
    @POST("api/app/records/deliverables/retry")
    suspend fun retryDeliverable(@Body body: Map<String, String>): DeliverablesRetryResponse

    @POST("api/app/records/speakers/update")
    suspend fun updateRecordSpeakers(@Body body: Map<String, @JvmSuppressWildcards Any>): SimpleBizResponse

    /**
     * POST with no body and the No-Authentication marker, returning the same LoginResponse type as
     * the full login calls.
     */
    @Headers("No-Authentication: true")
    @POST("api/app/auth/temporary-token")
    suspend fun temporaryToken(): LoginResponse
}
