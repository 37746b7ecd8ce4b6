/*
 * Holds one result page of deliverable items with paging numbers and a total, all nullable.
 */
package com.bean.client.data.remote.dto

data class DeliverablesQueryEntityDto(
    val items: List<DeliverablesAllItemDto>?,
    val pageNum: Int?,
    val pageSize: Int?,
    val recordId: String?,
    val total: Int?
)
