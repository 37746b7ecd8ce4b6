/*
 * Declares the Retrofit GET calls that fetch presigned storage data as
 * BizEnvelope<StoragePresignDto>. One call serves audio, one voiceprint audio, and one generic
 * objects with an optional prefix.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.StoragePresignDto

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Tag

/**
 * OSS 直传预签名获取。
 */
interface StorageApiService {

    /**
     * A null recordId is left out of the query string. authTokenOverride is not sent to the
     * server; it is attached to the request as a tag, where OkHttp interceptors can read it.
     */
    @GET("api/app/storage/audio/presign")
    suspend fun audioPresign(
        @Query("fileName") fileName: String,
        @Query("contentType") contentType: String,
        @Query("recordId") recordId: String? = null,
        @Tag authTokenOverride: AuthTokenOverride? = null,
    ): BizEnvelope<StoragePresignDto>

    @GET("api/app/storage/voiceprint-audio/presign")
    suspend fun voiceprintAudioPresign(
        @Query("fileName") fileName: String,
        @Query("contentType") contentType: String,
    ): BizEnvelope<StoragePresignDto>

    @GET("api/bean/storage/oss/presign")
    suspend fun ossPresign(
        @Query("fileName") fileName: String,
        @Query("prefix") prefix: String? = null,
        @Query("contentType") contentType: String? = null,
    ): BizEnvelope<StoragePresignDto>
}
