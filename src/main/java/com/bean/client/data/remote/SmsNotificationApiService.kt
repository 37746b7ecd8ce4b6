/*
 * Declares the Retrofit suspend calls for SMS-notification authorisation: a GET that reads the
 * current status, three POSTs that change it, and a POST that reports a notification as opened.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.SimpleBizResponse
import com.bean.client.data.remote.dto.SmsNotificationAuthMutationRequestDto
import com.bean.client.data.remote.dto.SmsNotificationAuthStatusDto
import com.bean.client.data.remote.dto.SmsNotificationOpenedRequestDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface SmsNotificationApiService {
    @GET("api/app/sms-notification/auth/status")
    suspend fun authStatus(): BizEnvelope<SmsNotificationAuthStatusDto>

    /**
     * The default argument lets callers write allow() and still send a default-constructed
     * SmsNotificationAuthMutationRequestDto as the body. Decline and revoke work the same way.
     */
    @POST("api/app/sms-notification/auth/allow")
    suspend fun allow(
        @Body body: SmsNotificationAuthMutationRequestDto = SmsNotificationAuthMutationRequestDto(),
    ): SimpleBizResponse

    @POST("api/app/sms-notification/auth/decline")
    suspend fun decline(
        @Body body: SmsNotificationAuthMutationRequestDto = SmsNotificationAuthMutationRequestDto(),
    ): SimpleBizResponse

    @POST("api/app/sms-notification/auth/revoke")
    suspend fun revoke(
        @Body body: SmsNotificationAuthMutationRequestDto = SmsNotificationAuthMutationRequestDto(),
    ): SimpleBizResponse

    @POST("api/app/sms-notification/callback/opened")
    suspend fun opened(
        @Body body: SmsNotificationOpenedRequestDto,
    ): SimpleBizResponse
}
