package com.bean.client.me.data

import com.bean.client.data.remote.dto.BizEnvelope
import com.bean.client.data.remote.dto.PersonalLexiconEntryDto
import com.bean.client.data.remote.dto.bizMessage
import com.bean.client.data.remote.dto.isBizSuccess
import com.bean.client.me.domain.PersonalLexiconEntry
import com.bean.client.me.domain.PersonalLexiconResult

/**
 * Shared by create and update. data can be null even when ok is true, if the envelope carries no
 * payload.
 */
internal fun BizEnvelope<PersonalLexiconEntryDto>.toResult(
    defaultFailure: String,
): PersonalLexiconResult<PersonalLexiconEntry?> {
    return PersonalLexiconResult(
        code = code,
        success = isBizSuccess(),
        message = takeUnless { it.isBizSuccess() }?.bizMessage(defaultFailure),
        value = payload()?.toDomain(),
    )
}

/**
 * This is a one-to-one field copy. A new field on the DTO must be added here too, or it never
 * reaches the domain entry.
 */
internal fun PersonalLexiconEntryDto.toDomain(): PersonalLexiconEntry {
    return PersonalLexiconEntry(
        id = id,
        word = word,
        sourceType = sourceType,
        sourceTypeName = sourceTypeName,
        sourcePage = sourcePage,
        sourceRecordId = sourceRecordId,
        correctionRecordId = correctionRecordId,
        status = status,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )
}
