/*
 * Helpers for the files view model: choosing the default scene filter, matching filters
 * case-insensitively against another filter or a selected ID, and building a favorite key from a
 * deliverable.
 */
package com.bean.client.files.ui

import com.bean.client.deliverables.DeliverableItem
import com.bean.client.files.domain.FilesExploreFilter
import com.bean.client.files.domain.FilesExploreSceneFilter
import com.bean.client.files.domain.matchesExploreSceneSelectedId
import com.bean.client.files.domain.matchesExploreSceneSelection

fun List<FilesExploreSceneFilter>.resetExploreSceneSelection(): FilesExploreSceneFilter {
    // The order is a filter flagged virtualAll, then one whose ID equals the built-in all filter's
    // ID ignoring case, then FilesExploreSceneFilter.all itself, so an empty list still yields a
    // result.
    return firstOrNull { it.virtualAll }
        ?: firstOrNull { it.id.equals(FilesExploreSceneFilter.all.id, ignoreCase = true) }
        ?: FilesExploreSceneFilter.all
}

internal fun FilesExploreFilter.matches(other: FilesExploreFilter): Boolean {
    // Checks run in order and the first agreement wins; a blank assetType, sceneId or cardType on
    // this filter is skipped, so two blank fields never count as a match.
    if (id.equals(other.id, ignoreCase = true)) return true
    if (!assetType.isNullOrBlank() && assetType.equals(other.assetType, ignoreCase = true)) return true
    if (!sceneId.isNullOrBlank() && sceneId.equals(other.sceneId, ignoreCase = true)) return true
    if (!cardType.isNullOrBlank() && cardType.equals(other.cardType, ignoreCase = true)) return true
    return false
}

internal fun FilesExploreFilter.matchesSelectedExploreFilter(selectedId: String?): Boolean {
    // The selected ID may name this filter by its id or by its assetType, sceneId or cardType.
    if (id.equals(selectedId, ignoreCase = true)) return true
    if (!assetType.isNullOrBlank() && assetType.equals(selectedId, ignoreCase = true)) return true
    if (!sceneId.isNullOrBlank() && sceneId.equals(selectedId, ignoreCase = true)) return true
    if (!cardType.isNullOrBlank() && cardType.equals(selectedId, ignoreCase = true)) return true
    return false
}

internal fun FilesExploreSceneFilter.matches(other: FilesExploreSceneFilter): Boolean {
    return matchesExploreSceneSelection(other)
}

internal fun FilesExploreSceneFilter.matchesSelectedExploreSceneFilter(selectedId: String): Boolean {
    return matchesExploreSceneSelectedId(selectedId)
}

internal fun exploreFavoriteKey(item: DeliverableItem): ExploreFavoriteKey? {
    val targetType = item.assetType.orEmpty().trim()
    val targetRefId = item.assetRefId.orEmpty().trim()
    // Both parts must be non-blank after trimming, otherwise null is returned.
    if (targetType.isEmpty() || targetRefId.isEmpty()) return null
    return ExploreFavoriteKey(targetType, targetRefId)
}
