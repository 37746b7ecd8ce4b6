/*
 * Stateless decisions for the explore empty view, made from FilesUiState and whether server items
 * exist: whether to show it, whether it is the no-results variant, and which title to use.
 */
package com.bean.client.files.ui

import androidx.annotation.StringRes
import com.bean.client.files.R

object FilesExploreEmptyStatePolicy {
    /** 未在加载且无服务端项时，用 Explore 空状态。 */
    fun shouldShow(state: FilesUiState, hasServerItems: Boolean): Boolean =
        !state.loading && !hasServerItems

    /**
     * A query made only of spaces is trimmed to empty, so it falls back to the plain empty state.
     */
    fun shouldShowSearchNoResults(state: FilesUiState, hasServerItems: Boolean): Boolean =
        shouldShow(state, hasServerItems) &&
            state.errorMessage == null &&
            state.searchQuery.trim().isNotEmpty()

    /** 发现页无项：请求失败且当前无列表时用加载失败标题；否则用空状态标题。 */
    @StringRes
    fun titleRes(state: FilesUiState, hasServerItems: Boolean): Int =
        if (state.errorMessage != null && !hasServerItems) {
            R.string.files_load_failed_title
        } else {
            R.string.files_explore_empty_title
        }
}
