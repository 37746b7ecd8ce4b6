/*
 * Declares the Retrofit endpoints for a user account: profile read and update, overview and
 * security, feedback, cancellation, login devices, OAuth and phone binding, identity checks, home
 * identity selection and the support contact. Every method is a suspend call whose body is parsed
 * into the named response type. The paths are relative, so they resolve against the client's base
 * URL.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.AccountCancelRequestDto
import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.CustomerServiceContactResponse
import com.bean.client.data.remote.dto.HomeIdentitySelectRequestDto
import com.bean.client.data.remote.dto.IdentityVerifyRequestDto
import com.bean.client.data.remote.dto.IndustryRoleOptionsResponse
import com.bean.client.data.remote.dto.LoginDeviceMutationRequestDto
import com.bean.client.data.remote.dto.LoginDevicesResponse
import com.bean.client.data.remote.dto.MineAccountSecurityDto
import com.bean.client.data.remote.dto.MineOverviewDto
import com.bean.client.data.remote.dto.MineProfileUpdateRequestDto
import com.bean.client.data.remote.dto.OAuthBindingRequestDto
import com.bean.client.data.remote.dto.OAuthIdentitiesResponse
import com.bean.client.data.remote.dto.OAuthIdentityVerifyRequestDto
import com.bean.client.data.remote.dto.OAuthUnbindRequestDto
import com.bean.client.data.remote.dto.OneClickPhoneBindRequestDto
import com.bean.client.data.remote.dto.PhoneBindRequestDto
import com.bean.client.data.remote.dto.PhoneRebindRequestDto
import com.bean.client.data.remote.dto.SimpleBizResponse
import com.bean.client.data.remote.dto.UserFeedbackRequestDto
import com.bean.client.data.remote.dto.UserFeedbackResponse
import com.bean.client.data.remote.dto.UserMeResponse
import com.bean.client.data.remote.dto.UserMeUpdateRequestDto
import com.bean.client.data.remote.dto.VerifyIdentityResponse
import com.bean.client.data.remote.dto.WeChatBindResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT

interface UserApiService {
    /**
     * The same path serves GET for reading and PUT (updateUserMe) for writing, and both parse into
     * UserMeResponse.
     */
    @GET("api/app/user/me")
    suspend fun userMe(): UserMeResponse

    @GET("api/app/meta/industry-role-options")
    suspend fun industryRoleOptions(): IndustryRoleOptionsResponse

    @PUT("api/app/user/me")
    suspend fun updateUserMe(@Body body: UserMeUpdateRequestDto): UserMeResponse

    /**
     * The fixed header is sent with this request only. Callers receive the BizEnvelope wrapper,
     * not the bare DTO.
     */
    @Headers("Suppress-Business-Error-Dialog: true")
    @GET("api/app/user/mine/overview")
    suspend fun mineOverview(): BizEnvelope<MineOverviewDto>

    @GET("api/app/user/mine/account-security")
    suspend fun mineAccountSecurity(): BizEnvelope<MineAccountSecurityDto>

    /**
     * Profile edits go to a different path from updateUserMe but return the same UserMeResponse
     * shape.
     */
    @PUT("api/app/user/mine/profile")
    suspend fun updateMineProfile(@Body body: MineProfileUpdateRequestDto): UserMeResponse

    @POST("api/app/user/feedback")
    suspend fun submitFeedback(@Body body: UserFeedbackRequestDto): UserFeedbackResponse

    @POST("api/app/user/cancel")
    suspend fun cancelAccount(@Body body: AccountCancelRequestDto): SimpleBizResponse

    @GET("api/app/user/login-devices")
    suspend fun loginDevices(): LoginDevicesResponse

    /**
     * Offline and remove share LoginDeviceMutationRequestDto and differ only by path.
     */
    @POST("api/app/user/login-devices/offline")
    suspend fun offlineLoginDevice(@Body body: LoginDeviceMutationRequestDto): SimpleBizResponse

    @POST("api/app/user/login-devices/remove")
    suspend fun removeLoginDevice(@Body body: LoginDeviceMutationRequestDto): SimpleBizResponse

    @GET("api/app/auth/oauth/identities")
    suspend fun oauthIdentities(): OAuthIdentitiesResponse

    /**
     * Bind and rebind share request and response types, so only the path tells the server which
     * action is meant.
     */
    @POST("api/app/auth/oauth/bind")
    suspend fun bindOAuth(@Body body: OAuthBindingRequestDto): WeChatBindResponse

    @POST("api/app/auth/oauth/rebind")
    suspend fun rebindOAuth(@Body body: OAuthBindingRequestDto): WeChatBindResponse

    /**
     * Unbinding takes its own request type and returns only the simple business result.
     */
    @POST("api/app/auth/oauth/unbind")
    suspend fun unbindOAuth(@Body body: OAuthUnbindRequestDto): SimpleBizResponse

    /**
     * Phone bind, rebind and one-click bind each take a distinct request type but share
     * SimpleBizResponse.
     */
    @POST("api/app/user/phone/bind")
    suspend fun bindPhone(@Body body: PhoneBindRequestDto): SimpleBizResponse

    @POST("api/app/user/phone/rebind")
    suspend fun rebindPhone(@Body body: PhoneRebindRequestDto): SimpleBizResponse

    @POST("api/app/user/phone/one-click-bind")
    suspend fun oneClickBindPhone(@Body body: OneClickPhoneBindRequestDto): SimpleBizResponse

    /**
     * Both verification calls return VerifyIdentityResponse; one takes an identity request, the
     * other an OAuth identity request.
     */
    @POST("api/app/user/identity/verify")
    suspend fun verifyIdentity(@Body body: IdentityVerifyRequestDto): VerifyIdentityResponse

    @POST("api/app/user/identity/oauth/verify")
    suspend fun verifyOAuthIdentity(@Body body: OAuthIdentityVerifyRequestDto): VerifyIdentityResponse

    @POST("api/app/home/identity/select")
    suspend fun selectHomeIdentity(@Body body: HomeIdentitySelectRequestDto): SimpleBizResponse

    /**
     * This is the only call here that carries the No-Authentication header, and it is set on this
     * request alone.
     */
    @Headers("No-Authentication: true")
    @GET("api/app/user/customer-service-contact")
    suspend fun customerServiceContact(): CustomerServiceContactResponse
}
