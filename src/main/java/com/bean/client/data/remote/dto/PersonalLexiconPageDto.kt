/*
 * Wraps one page of lexicon entries, which may arrive under any of three keys.
 */
package com.bean.client.data.remote.dto

data class PersonalLexiconPageDto(
    val pageNum: Int?,
    val pageSize: Int?,
    val total: Int?,
    val records: List<PersonalLexiconEntryDto>?,
    val list: List<PersonalLexiconEntryDto>?,
    val items: List<PersonalLexiconEntryDto>?
) {
    /**
     * Takes the first non-empty list in the order records, list, items; if all are null or empty,
     * returns an empty list.
     */
    fun entries(): List<PersonalLexiconEntryDto> {
        return records?.takeIf { it.isNotEmpty() }
            ?: list?.takeIf { it.isNotEmpty() }
            ?: items?.takeIf { it.isNotEmpty() }
            ?: emptyList()
    }
}
