package com.bean.client.me.data

import com.bean.client.data.remote.PersonalLexiconApiService
import com.bean.client.data.remote.dto.PersonalLexiconDeleteRequestDto
import com.bean.client.data.remote.dto.PersonalLexiconUpdateRequestDto
import com.bean.client.data.remote.dto.PersonalLexiconWordRequestDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.me.domain.PersonalLexiconEntry
import com.bean.client.me.domain.PersonalLexiconPage
import com.bean.client.me.domain.PersonalLexiconResult
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PersonalLexiconRepository @Inject constructor(
    private val api: PersonalLexiconApiService,
) {
    /**
     * rawCount in the returned page is the count actually received, not the requested size. For
     * example, asking for 20 with 7 entries left gives rawCount 7.
     */
    suspend fun fetchEntries(
        keyword: String?,
        sourceType: String?,
        pageNum: Int,
        pageSize: Int,
        defaultFailure: String,
    ): PersonalLexiconResult<PersonalLexiconPage> {
        val envelope = api.fetchEntries(
            keyword = keyword,
            sourceType = sourceType,
            pageNum = pageNum,
            pageSize = pageSize,
        )
        val page = envelope.payload()
        // A null payload or null entries list becomes an empty list rather than an error, so a
        // failed fetch still returns a page with rawCount 0 and a null total.
        val list = page?.entries().orEmpty().map { it.toDomain() }
        return PersonalLexiconResult(
            code = envelope.code,
            success = envelope.isBizSuccess(),
            message = envelope.takeUnless { it.isBizSuccess() }?.bizMessage(defaultFailure),
            value = PersonalLexiconPage(
                total = page?.total,
                entries = list,
                rawCount = list.size,
            ),
        )
    }

    suspend fun createEntry(
        word: String,
        defaultFailure: String,
    ): PersonalLexiconResult<PersonalLexiconEntry?> {
        val envelope = api.createEntry(PersonalLexiconWordRequestDto(word = word))
        return envelope.toResult(defaultFailure)
    }

    suspend fun updateEntry(
        id: Long,
        word: String,
        defaultFailure: String,
    ): PersonalLexiconResult<PersonalLexiconEntry?> {
        val envelope = api.updateEntry(
            PersonalLexiconUpdateRequestDto(
                id = id,
                word = word,
            ),
        )
        return envelope.toResult(defaultFailure)
    }

    suspend fun deleteEntry(
        id: Long,
        defaultFailure: String,
    ): PersonalLexiconResult<Unit> {
        val envelope = api.deleteEntry(PersonalLexiconDeleteRequestDto(id = id))
        // Delete has no payload to map, so value is always Unit and callers must read success to
        // know whether the entry was removed.
        return PersonalLexiconResult(
            code = envelope.code,
            success = envelope.isBizSuccess(),
            message = envelope.takeUnless { it.isBizSuccess() }?.bizMessage(defaultFailure),
            value = Unit,
        )
    }
}
