/*
 * Declares the personal lexicon endpoints: a filtered paged list, then create, update and delete
 * of single entries. Each call is a suspend function whose result comes wrapped in a BizEnvelope.
 * Delete reports its outcome as a Boolean payload.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.PersonalLexiconDeleteRequestDto
import com.bean.client.data.remote.dto.PersonalLexiconEntryDto
import com.bean.client.data.remote.dto.PersonalLexiconPageDto
import com.bean.client.data.remote.dto.PersonalLexiconUpdateRequestDto
import com.bean.client.data.remote.dto.PersonalLexiconWordRequestDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PersonalLexiconApiService {
    /**
     * Retrofit leaves a null keyword or sourceType out of the query, so passing null means no
     * filter on that field.
     */
    @GET("api/app/personal-lexicon/list")
    suspend fun fetchEntries(
        @Query("keyword") keyword: String?,
        @Query("sourceType") sourceType: String?,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): BizEnvelope<PersonalLexiconPageDto>

    @POST("api/app/personal-lexicon/create")
    suspend fun createEntry(
        @Body body: PersonalLexiconWordRequestDto
    ): BizEnvelope<PersonalLexiconEntryDto>

    @POST("api/app/personal-lexicon/update")
    suspend fun updateEntry(
        @Body body: PersonalLexiconUpdateRequestDto
    ): BizEnvelope<PersonalLexiconEntryDto>

    /**
     * The deletion result comes back as the envelope's Boolean payload, not as the HTTP status.
     */
    @POST("api/app/personal-lexicon/delete")
    suspend fun deleteEntry(
        @Body body: PersonalLexiconDeleteRequestDto
    ): BizEnvelope<Boolean>
}
