package com.bean.client.data.remote.dto

/**
 * All fields are nullable; read rows through itemList, which falls back from items to list.
 */
data class DeliverablesAllEntityDto(
    val items: List<DeliverablesAllItemDto>?,
    val list: List<DeliverablesAllItemDto>?,
    val pageNum: Int?,
    val pageSize: Int?,
    val recordId: String?,
    val total: Int?
) {
    // Prefers a non-empty items, then a non-empty list, else an empty list.
    fun itemList(): List<DeliverablesAllItemDto> =
        items?.takeIf { it.isNotEmpty() } ?: list?.takeIf { it.isNotEmpty() } ?: emptyList()
}
