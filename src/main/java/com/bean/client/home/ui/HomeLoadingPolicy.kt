/*
 * Decides which home view to show from the UI state and whether content is already on screen. Once
 * content has rendered, errors and reloads leave it in place instead of replacing it with
 * full-screen states.
 */
package com.bean.client.home.ui

object HomeLoadingPolicy {
    /**
     * A full-screen error only appears when loading has finished with an error and nothing was
     * ever rendered.
     */
    fun shouldShowLoadFailure(
        state: HomeUiState,
        hasRenderedContent: Boolean = false,
    ): Boolean = !state.loading && state.errorMessage != null && !hasRenderedContent

    /**
     * A full-screen spinner only appears for the initial, non-manual load before any content.
     */
    fun shouldShowFullScreenLoading(
        state: HomeUiState,
        hasRenderedContent: Boolean,
    ): Boolean = state.loading && state.initialLoad && !state.manualRefreshLoading && !hasRenderedContent

    /**
     * The swipe indicator follows manual refreshes only; hasRenderedContent is not consulted.
     */
    fun shouldShowSwipeRefresh(
        state: HomeUiState,
        hasRenderedContent: Boolean,
    ): Boolean = state.loading && state.manualRefreshLoading

    /**
     * Loading with no content gives false, and so does an error with no content. Either case with
     * rendered content gives true, and idle without an error gives true.
     */
    fun shouldRenderContent(
        state: HomeUiState,
        hasRenderedContent: Boolean,
    ): Boolean =
        (!state.loading || hasRenderedContent) &&
            (state.errorMessage == null || hasRenderedContent)
}
