/*
 * Request body carrying an entry id and the replacement word for that entry.
 */
package com.bean.client.data.remote.dto

data class PersonalLexiconUpdateRequestDto(
    val id: Long,
    val word: String
)
