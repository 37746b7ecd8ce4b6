/*
 * Request body for fetching explore filters, optionally narrowed by asset type.
 */
package com.bean.client.data.remote.dto

data class ExploreFiltersRequestDto(
    val assetType: String? = null,
)
