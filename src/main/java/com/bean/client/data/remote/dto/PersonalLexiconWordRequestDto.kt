/*
 * Request body carrying a single word for a personal lexicon operation.
 */
package com.bean.client.data.remote.dto

data class PersonalLexiconWordRequestDto(
    val word: String
)
