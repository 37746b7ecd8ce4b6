/*
 * Declares the Retrofit endpoints for obtaining, refreshing and dropping app sessions, for
 * SMS-based and third-party logins, and for phone binding. Each suspend method returns the decoded
 * body of a successful response. With Retrofit, a non-2xx status is thrown as HttpException, which
 * AuthFailureDetector.isUnauthorized looks for in a cause chain.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.AliyunOneKeyLoginRequestDto
import com.bean.client.data.remote.dto.AnonymousSessionClearRequestDto
import com.bean.client.data.remote.dto.LoginDeviceSwitchConfirmRequestDto
import com.bean.client.data.remote.dto.LoginResponse
import com.bean.client.data.remote.dto.OAuthLoginRequestDto
import com.bean.client.data.remote.dto.OAuthRiskVerifyBoundPhoneRequestDto
import com.bean.client.data.remote.dto.PhoneBindRequestDto
import com.bean.client.data.remote.dto.RefreshTokenRequestDto
import com.bean.client.data.remote.dto.SimpleBizResponse
import com.bean.client.data.remote.dto.SmsCodeRequestDto
import com.bean.client.data.remote.dto.SmsLoginRequestDto
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface AuthApiService {
    /**
     * Requests a temporary token and carries the No-Authentication header, which Retrofit sends as
     * a plain request header with the value true.
     */
    @Headers("No-Authentication: true")
    @POST("api/app/auth/temporary-token")
    suspend fun temporaryToken(): LoginResponse

    @POST("api/app/auth/sms/send")
    suspend fun sendSmsCode(@Body body: SmsCodeRequestDto): SimpleBizResponse

    /**
     * Uses the same path and body type as sendSmsCode; the two declarations differ only in name.
     */
    @POST("api/app/auth/sms/send")
    suspend fun sendAuthenticatedSmsCode(@Body body: SmsCodeRequestDto): SimpleBizResponse

    @POST("api/app/auth/login")
    suspend fun login(@Body body: SmsLoginRequestDto): LoginResponse

    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/auth/oauth/login")
    suspend fun oauthLogin(@Body body: OAuthLoginRequestDto): LoginResponse

    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/auth/login/device-switch/confirm")
    suspend fun confirmLoginDeviceSwitch(@Body body: LoginDeviceSwitchConfirmRequestDto): LoginResponse

    @Headers("Suppress-Business-Error-Dialog: true")
    @POST("api/app/auth/oauth/login/risk/verify-bound-phone")
    suspend fun verifyOAuthRiskBoundPhone(@Body body: OAuthRiskVerifyBoundPhoneRequestDto): LoginResponse

    @Headers("Suppress-Business-Error-Dialog: true")
    @POST
    suspend fun aliyunOneKeyLogin(@Url path: String, @Body body: AliyunOneKeyLoginRequestDto): LoginResponse

    @POST("api/app/user/phone/bind")
    suspend fun bindPhone(@Body body: PhoneBindRequestDto): SimpleBizResponse

    @POST("api/app/records/anonymous/session/clear")
    suspend fun clearAnonymousSession(@Body body: AnonymousSessionClearRequestDto): SimpleBizResponse

    /**
     * Carries both marker headers, plus an X-Request-Id header whose value the caller chooses for
     * each call.
     */
    @Headers("No-Authentication: true", "Suppress-Business-Error-Dialog: true")
    @POST("api/app/auth/refresh")
    suspend fun refreshToken(
        @Header("X-Request-Id") requestId: String,
        @Body body: RefreshTokenRequestDto,
    ): LoginResponse

    @POST("api/app/auth/logout")
    suspend fun logout(): SimpleBizResponse
}
