/*
 * Retrofit interface for two GET endpoints, app init config and third-party secure config. Both
 * are marked with a No-Authentication header, but only the init-config call also carries
 * Suppress-Business-Error-Dialog.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.AppInitConfigResponse
import com.bean.client.data.remote.dto.ThirdPartySecureConfigResponse
import retrofit2.http.GET
import retrofit2.http.Headers

interface MetaApiService {

    @Headers(
        "No-Authentication: true",
        "Suppress-Business-Error-Dialog: true"
    )
    @GET("api/app/meta/init-config")
    suspend fun initConfig(): AppInitConfigResponse

    /**
     * 获取第三方安全配置
     * GET /api/app/meta/third-party-secure-config
     */
    @Headers("No-Authentication: true")
    @GET("api/app/meta/third-party-secure-config")
    suspend fun thirdPartySecureConfig(): ThirdPartySecureConfigResponse
}
