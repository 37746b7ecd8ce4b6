/*
 * Decides whether an explore type or scene filter is the same selection as another filter or as a
 * selected id string. Matching ignores case, and blank asset, card or scene ids on this filter are
 * skipped. Scene checks go from the most specific identity to the least: item id, then scene id,
 * then filter id. A group id counts only for filters that have no item or scene id.
 */
@file:JvmName("FilesDeliverablesRepositoryKt")

package com.bean.client.files.domain

fun FilesExploreFilter.matchesExploreTypeSelection(other: FilesExploreFilter): Boolean {
    // Any one matching field is enough; a null or blank card type on this filter is skipped rather
    // than compared.
    return id.equals(other.id, ignoreCase = true) ||
        assetType?.takeIf { it.isNotBlank() }?.equals(other.assetType, ignoreCase = true) == true ||
        cardType?.takeIf { it.isNotBlank() }?.equals(other.cardType, ignoreCase = true) == true
}

fun FilesExploreFilter.matchesExploreTypeSelectedId(selectedId: String): Boolean {
    return id.equals(selectedId, ignoreCase = true) ||
        assetType?.takeIf { it.isNotBlank() }?.equals(selectedId, ignoreCase = true) == true ||
        sceneId?.takeIf { it.isNotBlank() }?.equals(selectedId, ignoreCase = true) == true ||
        cardType?.takeIf { it.isNotBlank() }?.equals(selectedId, ignoreCase = true) == true
}

fun FilesExploreSceneFilter.matchesExploreSceneSelection(other: FilesExploreSceneFilter): Boolean {
    return when {
        // When both filters carry item ids, those alone decide, even if their scene ids agree.
        sceneItemId != null && other.sceneItemId != null -> sceneItemId == other.sceneItemId
        !sceneId.isNullOrBlank() && !other.sceneId.isNullOrBlank() ->
            sceneId.equals(other.sceneId, ignoreCase = true)
        id.equals(other.id, ignoreCase = true) -> true
        // Two scenes in one group therefore stay distinct unless neither has an id of its own.
        sceneGroupId != null &&
            sceneGroupId == other.sceneGroupId &&
            hasOnlySceneGroupIdentity() &&
            other.hasOnlySceneGroupIdentity() -> true
        else -> false
    }
}

fun FilesExploreSceneFilter.matchesExploreSceneSelectedId(selectedId: String): Boolean {
    val idMatches = id.equals(selectedId, ignoreCase = true)
    // An id match is ignored when the selected id is really this filter's group id
    val groupIdMatches =
        sceneGroupId?.toString()?.equals(selectedId, ignoreCase = true) == true &&
            !hasOnlySceneGroupIdentity()
    if (idMatches && !groupIdMatches) return true
    if (sceneItemId?.toString()?.equals(selectedId, ignoreCase = true) == true) return true
    if (!sceneId.isNullOrBlank() && sceneId.equals(selectedId, ignoreCase = true)) return true
    if (sceneGroupId?.toString()?.equals(selectedId, ignoreCase = true) == true && hasOnlySceneGroupIdentity()) {
        return true
    }
    return false
}

private fun FilesExploreSceneFilter.hasOnlySceneGroupIdentity(): Boolean {
    return sceneGroupId != null && sceneItemId == null && sceneId.isNullOrBlank()
}
