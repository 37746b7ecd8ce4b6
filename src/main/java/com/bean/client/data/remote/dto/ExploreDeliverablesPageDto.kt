/*
 * Maps one page of explore deliverables, accepting several JSON key names for the filter and scene
 * lists through Gson alternates.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ExploreDeliverablesPageDto(
    val title: String?,
    val selectedFilterId: String?,
    val selectedAssetType: String?,
    val selectedSceneFilterId: String?,
    val selectedSceneGroupId: Int?,
    val filter: String?,
    @SerializedName(
        value = "filters",
        alternate = ["filterOptions", "typeFilters"]
    )
    val filters: List<ExploreFilterDto>?,
    @SerializedName(
        value = "candidateScenes",
        alternate = ["sceneFilters", "sceneCandidates", "sceneList", "scenes", "candidateSceneList", "candidates"]
    )
    val candidateScenes: List<ExploreFilterDto>? = null,
    val items: List<DeliverablesAllItemDto>?,
    val list: List<DeliverablesAllItemDto>?,
    val hasMore: Boolean?,
    val pageNum: Int?,
    val pageSize: Int?,
    val total: Int?
) {
    /**
     * Prefers items over list, and an empty items falls through to list, so a page with both null
     * or empty yields an empty list rather than null.
     */
    fun itemList(): List<DeliverablesAllItemDto> =
        items?.takeIf { it.isNotEmpty() } ?: list?.takeIf { it.isNotEmpty() } ?: emptyList()
}
