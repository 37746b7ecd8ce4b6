/*
 * Decides which placeholder, no-results and refresh indicators the history screen shows, based on
 * its UI state and whether any items can be drawn. The no-results check is built on top of the
 * placeholder check.
 */
package com.bean.client.history.ui

object HistoryLoadingPolicy {

    fun shouldShowPrimaryPlaceholder(
        state: HistoryUiState,
        hasRenderableItems: Boolean
    ): Boolean {
        // While loading, the placeholder is suppressed whatever the error or item state.
        if (state.loading) {
            return false
        }
        return state.errorMessage != null || !hasRenderableItems
    }

    fun shouldShowSearchNoResults(
        state: HistoryUiState,
        hasRenderableItems: Boolean
    ): Boolean {
        // Only a non-error placeholder with a query that is non-empty after trimming counts as no
        // results, so a whitespace-only query yields false.
        return shouldShowPrimaryPlaceholder(
            state = state,
            hasRenderableItems = hasRenderableItems
        ) && state.errorMessage == null && state.searchQuery.trim().isNotEmpty()
    }

    fun shouldShowInlineError(
        state: HistoryUiState,
        hasRenderableItems: Boolean
    ): Boolean {
        return false
    }

    fun shouldShowFullScreenLoading(
        state: HistoryUiState,
        hasRenderableItems: Boolean
    ): Boolean {
        return false
    }

    fun shouldShowSwipeRefresh(
        state: HistoryUiState,
        hasRenderableItems: Boolean
    ): Boolean {
        // Both loading and manualRefreshLoading must be true, so other loads leave the swipe
        // spinner off.
        return state.loading && state.manualRefreshLoading
    }
}
