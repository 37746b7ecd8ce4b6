/*
 * Holds one recycle-bin page, with nullable paging counts and four candidate entry lists that
 * itemList merges into one.
 */
package com.bean.client.data.remote.dto

data class RecycleBinPageEntityDto(
    val pageNum: Int?,
    val pageSize: Int?,
    val total: Int?,
    val audioTotal: Int?,
    val deliverableTotal: Int?,
    val items: List<RecycleBinItemDto>?,
    val records: List<RecycleBinItemDto>?,
    val list: List<RecycleBinItemDto>?,
    val rows: List<RecycleBinItemDto>?,
) {
    // Returns the first non-empty list among the possible payload fields.
    fun itemList(): List<RecycleBinItemDto> {
        // Checked in the order items, records, list, rows, and an empty list is skipped like null,
        // so items=[] and records=[a] give [a].
        return items?.takeIf { it.isNotEmpty() }
            ?: records?.takeIf { it.isNotEmpty() }
            ?: list?.takeIf { it.isNotEmpty() }
            ?: rows?.takeIf { it.isNotEmpty() }
            ?: emptyList()
    }
}
