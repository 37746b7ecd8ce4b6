package com.bean.client.me.data

import com.bean.client.data.mapper.toDomain
import com.bean.client.data.remote.dto.ExploreFilterDto
import com.bean.client.data.remote.dto.ProfileFavoritePageDto

/**
 * A null page still yields a usable page: empty items and a single default filter.
 */
internal fun ProfileFavoritePageDto?.toProfileFavoritePage(): ProfileFavoritePage {
    // Filters that cannot be labelled are dropped; if none remain, the list falls back to
    // ProfileFavoriteFilter.all, so it is never empty.
    val filters = this?.filter?.typeFilters
        ?.mapNotNull { it.toProfileFavoriteFilter() }
        .orEmpty()
        .ifEmpty { listOf(ProfileFavoriteFilter.all) }

    val mappedItems = this?.itemList().orEmpty().map { it.toDomain() }
    val totalCount = this?.total
    return ProfileFavoritePage(
        typeFilters = filters,
        selectedTargetType = this?.selectedTargetType.cleanOrNull() ?: this?.filter?.selectedTargetType.cleanOrNull(),
        items = mappedItems,
        pageNum = this?.pageNum,
        pageSize = this?.pageSize,
        total = totalCount,
        hasMore = this?.hasMore ?: (totalCount != null && mappedItems.size < totalCount),
    )
}

private fun ExploreFilterDto.toProfileFavoriteFilter(): ProfileFavoriteFilter? {
    // A filter with no usable label is dropped. Its id prefers id over the label.
    val label = title.cleanOrNull() ?: id.cleanOrNull() ?: assetType.cleanOrNull() ?: cardType.cleanOrNull()
        ?: return null
    val typeId = id.cleanOrNull() ?: assetType.cleanOrNull() ?: cardType.cleanOrNull() ?: label
    return ProfileFavoriteFilter(
        id = typeId,
        title = label,
        cardType = cardType.cleanOrNull(),
        assetType = assetType.cleanOrNull(),
        selected = selected == true,
    )
}

internal fun String?.cleanOrNull(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Digits anywhere are joined, so "1,234 items" gives 1234; no digits or Int overflow gives null.
 */
internal fun String.decimalCount(): Int? {
    val digits = filter { it.isDigit() }
    return digits.takeIf { it.isNotEmpty() }?.toIntOrNull()
}
