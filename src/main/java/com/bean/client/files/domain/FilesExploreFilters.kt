/*
 * Holds the explore type and scene filter lists, and resolves which entry of each is current. Both
 * lists default to only the shared all entry, and both resolvers fall back to it, so they never
 * return null.
 */
package com.bean.client.files.domain

data class FilesExploreFilters(
    val typeFilters: List<FilesExploreFilter> = listOf(
        FilesExploreFilter.all,
    ),
    val sceneFilters: List<FilesExploreSceneFilter> = listOf(
        FilesExploreSceneFilter.all,
    ),
) {
    /**
     * A non-ALL fallback picks the first entry matching it. Otherwise the result is the first
     * selected entry, then the first entry, then all. For example, an empty list yields all.
     */
    fun selectedTypeFilter(fallback: FilesExploreFilter = FilesExploreFilter.all): FilesExploreFilter =
        typeFilters.firstOrNull { fallback.id != FilesExploreFilter.all.id && it.matchesExploreTypeSelection(fallback) }
            ?: typeFilters.firstOrNull { it.selected }
            ?: typeFilters.firstOrNull()
            ?: FilesExploreFilter.all

    /**
     * Uses the same order for scenes, keyed on FilesExploreSceneFilter.all's id.
     */
    fun selectedSceneFilter(fallback: FilesExploreSceneFilter = FilesExploreSceneFilter.all): FilesExploreSceneFilter =
        sceneFilters.firstOrNull { fallback.id != FilesExploreSceneFilter.all.id && it.matchesExploreSceneSelection(fallback) }
            ?: sceneFilters.firstOrNull { it.selected }
            ?: sceneFilters.firstOrNull()
            ?: FilesExploreSceneFilter.all
}
