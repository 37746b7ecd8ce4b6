/*
 * Declares the Retrofit suspend POST calls for the recycle bin: a paged listing, restore and purge
 * of single items, and clearing the whole bin. Each call takes its own request body type, and none
 * adds extra headers.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.BooleanBizResponse
import com.bean.client.data.remote.dto.RecycleBinClearRequestDto
import com.bean.client.data.remote.dto.RecycleBinClearResponse
import com.bean.client.data.remote.dto.RecycleBinPageRequestDto
import com.bean.client.data.remote.dto.RecycleBinPageResponse
import com.bean.client.data.remote.dto.RecycleBinPurgeRequestDto
import com.bean.client.data.remote.dto.RecycleBinRestoreRequestDto

import retrofit2.http.Body
import retrofit2.http.POST

interface RecycleBinApiService {
    @POST("api/app/recycle-bin/page")
    suspend fun recycleBinPage(
        @Body body: RecycleBinPageRequestDto,
    ): RecycleBinPageResponse

    @POST("api/app/recycle-bin/restore")
    suspend fun restoreRecycleItem(
        @Body body: RecycleBinRestoreRequestDto,
    ): BooleanBizResponse

    @POST("api/app/recycle-bin/purge")
    suspend fun purgeRecycleItem(
        @Body body: RecycleBinPurgeRequestDto,
    ): BooleanBizResponse

    /**
     * Restore and purge return BooleanBizResponse, but clear returns its own response type.
     */
    @POST("api/app/recycle-bin/clear")
    suspend fun clearRecycleBin(
        @Body body: RecycleBinClearRequestDto,
    ): RecycleBinClearResponse
}
