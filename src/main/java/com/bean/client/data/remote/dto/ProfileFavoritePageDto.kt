/*
 * A page of favorites with its paging counts and filter state.
 */
package com.bean.client.data.remote.dto

data class ProfileFavoritePageDto(
    val filter: ProfileFavoriteFilterDto?,
    val selectedTargetType: String?,
    val items: List<DeliverablesAllItemDto>?,
    val list: List<DeliverablesAllItemDto>?,
    val pageNum: Int?,
    val pageSize: Int?,
    val total: Int?,
    val hasMore: Boolean?
) {
    /**
     * A non-empty items wins, then a non-empty list; null or empty in both gives an empty list.
     */
    fun itemList(): List<DeliverablesAllItemDto> = items?.takeIf { it.isNotEmpty() }
        ?: list?.takeIf { it.isNotEmpty() }
        ?: emptyList()
}
