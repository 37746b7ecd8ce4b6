/*
 * Retrofit interface for two home endpoints: a GET that loads the lifecycle payload as
 * AppHomeResponse, and a POST that sends a case-experience completion request body and returns its
 * response DTO. Both are suspend functions, so they must be called from a coroutine.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.AppHomeResponse
import com.bean.client.data.remote.dto.HomeCaseExperienceCompletionRequestDto
import com.bean.client.data.remote.dto.HomeCaseExperienceCompletionResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface HomeApiService {

    @Headers("Suppress-Business-Error-Dialog: true")
    @GET("api/app/home/lifecycle")
    suspend fun appHome(): AppHomeResponse

    @POST("api/app/home/case-experience/complete")
    suspend fun completeCaseExperience(
        @Body body: HomeCaseExperienceCompletionRequestDto
    ): HomeCaseExperienceCompletionResponseDto
}
