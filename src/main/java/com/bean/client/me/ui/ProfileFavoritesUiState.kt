/*
 * Immutable snapshot of the favorites screen: paged items, filters, search keyword, in-flight
 * flags and one-shot messages, with counts and a title derived from them.
 */
package com.bean.client.me.ui

import com.bean.client.deliverables.DeliverableItem
import com.bean.client.me.data.ProfileFavoriteFilter

data class ProfileFavoritesUiState(
    val items: List<DeliverableItem> = emptyList(),
    val filters: List<ProfileFavoriteFilter> = listOf(ProfileFavoriteFilter.All),
    val selectedTargetType: String? = null,
    val pageNum: Int = 1,
    val totalCount: Int? = null,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val loadingMore: Boolean = false,
    val clearing: Boolean = false,
    val keyword: String = "",
    val mutatingTargetKey: String? = null,
    val summaryCount: Int? = null,
    val statusMessage: String? = null,
    val errorMessage: String? = null
) {
    /**
     * Prefers the server total; before one arrives, the loaded item count.
     */
    val displayCount: Int
        get() = totalCount ?: items.size

    /**
     * A keyword narrows the visible total, so the all-favorites summary is preferred when it is
     * known.
     */
    val clearActionCount: Int
        get() = if (keyword.isNotBlank()) summaryCount ?: displayCount else displayCount

    /**
     * With no matching filter, a fallback label carrying displayCount is used.
     */
    val currentFilterTitle: String
        get() = filters.firstOrNull { it.favoriteRequestTargetType == selectedTargetType }?.title
            ?: if (selectedTargetType == null) "全部收藏($displayCount)" else "收藏($displayCount)"
}
