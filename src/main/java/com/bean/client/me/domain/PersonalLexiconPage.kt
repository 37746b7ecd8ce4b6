/*
 * One page of lexicon entries; total may be null, but rawCount never is.
 */
package com.bean.client.me.domain

data class PersonalLexiconPage(
    val total: Int?,
    val entries: List<PersonalLexiconEntry>,
    val rawCount: Int,
)
