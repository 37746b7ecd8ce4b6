/*
 * Models one page of records from a JSON response, with paging counters under two naming styles
 * and the main list under three keys, and its methods give callers non-null lists.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RecordsPageEntityDto(
    val pageNum: Int?,
    val pageSize: Int?,
    val total: Int?,
    val items: List<RecordsPageItemDto>?,
    val records: List<RecordsPageItemDto>?,
    val list: List<RecordsPageItemDto>?,
    @SerializedName(value = "guideItems", alternate = ["guide_items", "guideRecords", "guide_records"])
    val guideItems: List<RecordsPageItemDto>?,
    @SerializedName(value = "sampleItems", alternate = ["sample_items", "sampleRecords", "sample_records"])
    val sampleItems: List<RecordsPageItemDto>?,
    val size: Int?,
    val current: Int?,
    val pages: Int?,
) {
    // The first non-empty one of items, records and list.
    fun items(): List<RecordsPageItemDto> = items?.takeIf { it.isNotEmpty() }
        ?: records?.takeIf { it.isNotEmpty() }
        ?: list?.takeIf { it.isNotEmpty() }
        ?: emptyList()

    /**
     * A null list becomes empty, but unlike items() there is no fallback, and Gson fills
     * guideItems from any of its four key names.
     */
    fun guides(): List<RecordsPageItemDto> = guideItems ?: emptyList()

    /**
     * Same rule as guides(), for sampleItems.
     */
    fun samples(): List<RecordsPageItemDto> = sampleItems ?: emptyList()
}
