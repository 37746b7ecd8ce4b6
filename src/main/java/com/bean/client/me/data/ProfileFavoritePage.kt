package com.bean.client.me.data

import com.bean.client.deliverables.DeliverableItem

data class ProfileFavoritePage(
    val filters: List<ProfileFavoriteFilter>,
    val selectedTargetType: String?,
    val items: List<DeliverableItem>,
    val pageNum: Int?,
    val pageSize: Int?,
    val total: Int?,
    val hasMore: Boolean
) {
    /**
     * Preference order: the filter for selectedTargetType, then one flagged selected, then one
     * matching fallback, then the first; ProfileFavoriteFilter.All only when filters is empty.
     */
    fun selectedFilter(fallback: ProfileFavoriteFilter): ProfileFavoriteFilter {
        selectedTargetType?.cleanOrNull()?.let { target ->
            filters.firstOrNull { it.matchesTargetType(target) }?.let { return it }
        }
        return filters.firstOrNull { it.selected }
            ?: filters.firstOrNull { it.matches(fallback) }
            ?: filters.firstOrNull()
            ?: ProfileFavoriteFilter.All
    }

    // The "all" filter is the one without a request target type; its title carries the count.
    fun allFavoriteCount(): Int? {
        return filters.firstOrNull { it.favoriteRequestTargetType == null }
            ?.title
            ?.decimalCount()
    }
}
