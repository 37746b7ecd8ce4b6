/*
 * Declares the Retrofit suspend calls behind sharing, covering both single records and the share
 * homepage. Calls that change state are POSTs with a request body. The homepage-detail and
 * record-list reads are GETs without a body. Every call except createShare returns a BizEnvelope
 * around a DTO specific to that call, so callers unwrap the envelope before using the payload.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.ShareCreateRequestDto
import com.bean.client.data.remote.dto.ShareCreateResponse
import com.bean.client.data.remote.dto.ShareHomepageDetailDto
import com.bean.client.data.remote.dto.ShareHomepageSetupEntityDto
import com.bean.client.data.remote.dto.ShareHomepageSetupRequestDto
import com.bean.client.data.remote.dto.ShareRecordListPageDto
import com.bean.client.data.remote.dto.ShareRecordPasswordEnsureEntityDto
import com.bean.client.data.remote.dto.ShareRecordPasswordEnsureRequestDto
import com.bean.client.data.remote.dto.ShareRecordRegenerateLinkEntityDto
import com.bean.client.data.remote.dto.ShareRecordRegenerateLinkRequestDto
import com.bean.client.data.remote.dto.ShareRecordUpdateSettingsEntityDto
import com.bean.client.data.remote.dto.ShareRecordUpdateSettingsRequestDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ShareApiService {
    /**
     * Returns ShareCreateResponse directly, not wrapped in a BizEnvelope like the other calls.
     */
    @POST("api/app/share/create")
    suspend fun createShare(
        @Body body: ShareCreateRequestDto,
    ): ShareCreateResponse

    @POST("api/app/share/record/password/ensure")
    suspend fun ensureRecordPassword(
        @Body body: ShareRecordPasswordEnsureRequestDto,
    ): BizEnvelope<ShareRecordPasswordEnsureEntityDto>

    /**
     * Takes no arguments, so every call sends the same request line.
     */
    @GET("api/app/share/homepage/detail")
    suspend fun homepageDetail(): BizEnvelope<ShareHomepageDetailDto>

    /**
     * The Kotlin parameter pageNo is sent as the pageNum query parameter. For example,
     * recordList(2, 20) requests ...?pageNum=2&pageSize=20.
     */
    @GET("api/app/share/record/list")
    suspend fun recordList(
        @Query("pageNum") pageNo: Int,
        @Query("pageSize") pageSize: Int,
    ): BizEnvelope<ShareRecordListPageDto>

    @POST("api/app/share/record/regenerate-link")
    suspend fun regenerateRecordLink(
        @Body body: ShareRecordRegenerateLinkRequestDto,
    ): BizEnvelope<ShareRecordRegenerateLinkEntityDto>

    @POST("api/app/share/homepage/setup")
    suspend fun setupHomepage(
        @Body body: ShareHomepageSetupRequestDto,
    ): BizEnvelope<ShareHomepageSetupEntityDto>

    @POST("api/app/share/record/update-settings")
    suspend fun updateRecordSettings(
        @Body body: ShareRecordUpdateSettingsRequestDto,
    ): BizEnvelope<ShareRecordUpdateSettingsEntityDto>
}
