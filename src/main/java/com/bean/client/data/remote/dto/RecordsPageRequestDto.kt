/*
 * Paged records query in which every filter and paging field is nullable and defaults to null, so
 * callers set only what they need.
 */
package com.bean.client.data.remote.dto

data class RecordsPageRequestDto(
    val pageNum: Int? = null,
    val pageSize: Int? = null,
    val sessionTypeId: Int? = null,
    val recordBizType: String? = null,
    val customerId: Long? = null,
    val keyword: String? = null,
    val startDate: String? = null,
    val endDate: String? = null
)
