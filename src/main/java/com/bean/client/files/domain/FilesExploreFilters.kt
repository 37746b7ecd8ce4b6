package com.bean.client.files.domain

data class FilesExploreFilters(
    val typeFilters: List<FilesExploreFilter> = listOf(
        FilesExploreFilter.All,
    ),
    val sceneFilters: List<FilesExploreSceneFilter> = listOf(
        FilesExploreSceneFilter.All,
    ),
) {
    /**
     * A fallback other than All that matches an entry wins first. Then come the first selected
     * entry and the first entry. All is returned only when typeFilters is empty.
     */
    fun selectedTypeFilter(fallback: FilesExploreFilter = FilesExploreFilter.All): FilesExploreFilter =
        typeFilters.firstOrNull { fallback.id != FilesExploreFilter.All.id && it.matchesExploreTypeSelection(fallback) }
            ?: typeFilters.firstOrNull { it.selected }
            ?: typeFilters.firstOrNull()
            ?: FilesExploreFilter.All

    /**
     * Same order as selectedTypeFilter, applied to sceneFilters with the scene-level All id.
     */
    fun selectedSceneFilter(fallback: FilesExploreSceneFilter = FilesExploreSceneFilter.All): FilesExploreSceneFilter =
        sceneFilters.firstOrNull { fallback.id != FilesExploreSceneFilter.All.id && it.matchesExploreSceneSelection(fallback) }
            ?: sceneFilters.firstOrNull { it.selected }
            ?: sceneFilters.firstOrNull()
            ?: FilesExploreSceneFilter.All
}
