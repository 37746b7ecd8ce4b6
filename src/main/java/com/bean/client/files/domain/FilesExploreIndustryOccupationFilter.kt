/*
 * Models one industry/occupation node, with its option ids, source and scene filters. The scene
 * filters default to the all-scenes entry.
 */
package com.bean.client.files.domain

data class FilesExploreIndustryOccupationFilter(
    val id: String,
    val title: String,
    val industryOptionId: Int? = null,
    val occupationOptionId: Int? = null,
    val source: String? = null,
    val scenes: List<FilesExploreSceneFilter> = listOf(FilesExploreSceneFilter.all),
    val virtualAll: Boolean = false,
    val selected: Boolean = false,
)
