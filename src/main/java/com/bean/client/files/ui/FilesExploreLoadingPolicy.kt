package com.bean.client.files.ui

/**
 * hasServerItems never changes any result. Swipe refresh needs both loading and
 * manualRefreshLoading, so other loads show no spinner.
 */
object FilesExploreLoadingPolicy {

    /** The full-screen spinner is never shown. */
    fun shouldShowFullScreenLoading(
        @Suppress("UNUSED_PARAMETER") state: FilesUiState,
        @Suppress("UNUSED_PARAMETER") hasServerItems: Boolean,
    ): Boolean = false

    /** Only while a manual refresh is loading. */
    fun shouldShowSwipeRefresh(state: FilesUiState, hasServerItems: Boolean): Boolean =
        state.loading && state.manualRefreshLoading

    /** Paging spinner; never shown in explore mode. */
    fun shouldShowLoadingMore(state: FilesUiState): Boolean =
        state.mode != FilesContentMode.EXPLORE && state.loadingMore
}
