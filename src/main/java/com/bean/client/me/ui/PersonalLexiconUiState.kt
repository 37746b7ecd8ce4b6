/*
 * Holds one immutable snapshot of the personal lexicon screen: separate flags for each kind of
 * load or mutation, the active search and filter, loaded entries and one-shot messages.
 */
package com.bean.client.me.ui

import com.bean.client.me.domain.PersonalLexiconEntry

data class PersonalLexiconUiState(
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val loadingMore: Boolean = false,
    val mutating: Boolean = false,
    val endReached: Boolean = false,
    val keyword: String = "",
    val filter: PersonalLexiconFilter = PersonalLexiconFilter.ALL,
    val totalCount: Int = 0,
    val entries: List<PersonalLexiconEntry> = emptyList(),
    val errorMessage: String? = null,
    val statusMessage: String? = null,
)
