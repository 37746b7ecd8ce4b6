/*
 * Keeps only recommended scene items with a non-blank title and picks the index a list should
 * start on: an id match first, then a trimmed-title match, otherwise 0.
 */
package com.bean.client.home.ui

import com.bean.client.home.domain.HomeRecommendedRecordingSceneItem

internal object HomeRecordingTemplateSelectionPolicy {

    fun renderableItems(
        items: List<HomeRecommendedRecordingSceneItem>,
    ): List<HomeRecommendedRecordingSceneItem> =
        items.filter { it.title.trim().isNotEmpty() }

    fun initialIndex(
        items: List<HomeRecommendedRecordingSceneItem>,
        selected: HomeRecommendedRecordingSceneItem,
    ): Int {
        // sceneItemId takes priority over id on both sides, and if both are null the id pass is
        // skipped. 0 is returned even for an empty list.
        val targetId = selected.sceneItemId ?: selected.id
        if (targetId != null) {
            val byId = items.indexOfFirst { item ->
                (item.sceneItemId ?: item.id) == targetId
            }
            if (byId >= 0) return byId
        }

        val targetTitle = selected.title.trim()
        if (targetTitle.isNotEmpty()) {
            val byTitle = items.indexOfFirst { item -> item.title.trim() == targetTitle }
            if (byTitle >= 0) return byTitle
        }

        return 0
    }
}
