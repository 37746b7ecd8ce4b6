/*
 * Holds the page number, page size and optional filters for one page of deliverables.
 */
package com.bean.client.data.remote.dto

/**
 * Only pageNum and pageSize must be given; every filter defaults to null, so a caller sets just
 * the filters it needs.
 */
data class DeliverablesPageRequestDto(
    val pageNum: Int,
    val pageSize: Int,
    val recordId: String? = null,
    val keyword: String? = null,
    val sceneKeyword: String? = null,
    val sceneId: String? = null,
    val sceneGroupId: Int? = null,
    val sceneItemId: Int? = null,
    val industryOptionId: Int? = null,
    val occupationOptionId: Int? = null,
    val cardType: String? = null,
    val assetType: String? = null,
    val dateRange: String? = null,
    val startTime: String? = null,
    val endTime: String? = null
)
