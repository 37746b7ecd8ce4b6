/*
 * Request body naming, by numeric id, the personal lexicon entry to delete.
 */
package com.bean.client.data.remote.dto

data class PersonalLexiconDeleteRequestDto(
    val id: Long
)
