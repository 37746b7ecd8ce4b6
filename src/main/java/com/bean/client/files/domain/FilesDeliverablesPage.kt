package com.bean.client.files.domain

import com.bean.client.deliverables.DeliverableItem

/**
 * Filter fields default to null or empty, so pages without explore filters need not set them.
 */
data class FilesDeliverablesPage(
    val items: List<DeliverableItem>,
    val hasMore: Boolean,
    val title: String? = null,
    val selectedFilterId: String? = null,
    val selectedSceneFilterId: String? = null,
    val selectedSceneGroupId: Int? = null,
    val filters: List<FilesExploreFilter> = emptyList(),
    val sceneFilters: List<FilesExploreSceneFilter> = emptyList()
)
