/*
 * Bundles title and emptyText strings with a list of segments, and every field is nullable and
 * defaults to null.
 */
package com.bean.client.data.remote.dto

data class AppHomeDistributionDto(
    val title: String? = null,
    val emptyText: String? = null,
    val segments: List<AppHomeDistributionSegmentDto>? = null
)
