/*
 * Declares the Retrofit suspend calls that enroll, list, update and delete voiceprints. Each path
 * is relative to the Retrofit base URL, and each call returns its payload inside a BizEnvelope for
 * the caller to unwrap.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.VoiceprintDeleteRequestDto
import com.bean.client.data.remote.dto.VoiceprintEnrollRequestDto
import com.bean.client.data.remote.dto.VoiceprintEnrollResultDto
import com.bean.client.data.remote.dto.VoiceprintListPageDto
import com.bean.client.data.remote.dto.VoiceprintProfileDto
import com.bean.client.data.remote.dto.VoiceprintUpdateRequestDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface VoiceprintApiService {

    /**
     * Enroll, update and delete all send a request body with POST. The delete call's envelope
     * holds only a Boolean.
     */
    @POST("api/app/voiceprints/enroll")
    suspend fun enrollVoiceprint(
        @Body body: VoiceprintEnrollRequestDto
    ): BizEnvelope<VoiceprintEnrollResultDto>

    @GET("api/app/voiceprints/list")
    suspend fun listVoiceprints(
        @Query("profileType") profileType: String? = null,
        @Query("keyword") keyword: String? = null,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 20
    ): BizEnvelope<VoiceprintListPageDto>

    @POST("api/app/voiceprints/profile/update")
    suspend fun updateSelfVoiceprintProfile(
        @Body body: VoiceprintUpdateRequestDto
    ): BizEnvelope<VoiceprintProfileDto>

    @POST("api/app/voiceprints/delete")
    suspend fun deleteVoiceprint(
        @Body body: VoiceprintDeleteRequestDto
    ): BizEnvelope<Boolean>
}
