/*
 * Turns each FilesUiState into the explore screen's refresh indicator, loading, error and empty
 * views, then submits the displayed rows to the adapter. The swipe refresh, full-screen loading,
 * loading-more and empty-state decisions come from the two policy objects, while the type-filter
 * empty view and list visibility are worked out here. After the adapter commits the rows, a
 * pending scroll reset flag on the fragment is cleared and applied.
 */
package com.bean.client.files.ui

import android.view.View
import android.widget.Toast
import com.bean.client.files.R
import com.bean.client.shell.ui.BeanToast
import kotlinx.coroutines.flow.FlowCollector

internal class FilesUiStateRenderer(
    private val fragment: FilesExploreFragment,
) : FlowCollector<FilesUiState> {
    /** Renders the UI state into the explore views and submits the displayed rows. */
    override suspend fun emit(value: FilesUiState) {
        val displayRows = value.displayedRows()
        // hasItems looks at every loaded item, while displayRows may be filtered, so the two can
        // disagree.
        val hasItems = value.items.isNotEmpty()
        val showRows = hasItems
        val hasItemRows = displayRows.any { it is FilesListRow.Item }
        val showPullRefresh = FilesExploreLoadingPolicy.shouldShowSwipeRefresh(value, hasItems)
        fragment.binding.filesRefresh.isRefreshing = showPullRefresh
        fragment.binding.filesLoading.visibility =
            if (FilesExploreLoadingPolicy.shouldShowFullScreenLoading(value, hasItems)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        fragment.binding.filesLoadingMore.visibility =
            if (FilesExploreLoadingPolicy.shouldShowLoadingMore(value)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        fragment.binding.filesError.visibility =
            if (value.errorMessage != null && showRows) {
                View.VISIBLE
            } else {
                View.GONE
            }
        fragment.binding.filesError.text = value.errorMessage
        if (value.deleteError != null) {
            BeanToast.makeText(
                fragment.requireContext(),
                value.deleteError,
                Toast.LENGTH_SHORT,
            ).show()
            // The toast is shown again for every emitted state whose deleteError is still
            // non-null, and consumeDeleteError is called after each toast.
            fragment.viewModel.consumeDeleteError()
        }
        val showSearchNoResults = FilesExploreEmptyStatePolicy.shouldShowSearchNoResults(value, hasItems)
        fragment.binding.filesEmptyTitle.text = if (showSearchNoResults) {
            fragment.getString(
                R.string.files_search_no_result_title,
                value.searchQuery.trim(),
            )
        } else {
            fragment.getString(FilesExploreEmptyStatePolicy.titleRes(value, hasItems))
        }
        fragment.binding.filesEmptySubtitle.text = fragment.getString(
            if (showSearchNoResults) {
                R.string.files_search_no_result_desc
            } else {
                R.string.files_pull_to_retry
            },
        )
        val showEmpty = FilesExploreEmptyStatePolicy.shouldShow(value, hasItems)
        fragment.binding.filesEmpty.visibility =
            if (showEmpty) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // Example: not loading, no error and 5 loaded items, but displayRows holds no
        // FilesListRow.Item, so the filter-empty view is shown.
        val showTypeFilterEmpty = !value.loading &&
            value.errorMessage == null &&
            hasItems &&
            !hasItemRows
        fragment.binding.filesEmptyFilter.visibility =
            if (showTypeFilterEmpty) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // An error message always hides the list. Otherwise it is hidden only when loading has
        // finished, there are no rows, and neither empty view is shown.
        fragment.binding.filesList.visibility = when {
            value.errorMessage != null -> View.GONE
            !value.loading && displayRows.isEmpty() && !showEmpty && !showTypeFilterEmpty -> View.GONE
            else -> View.VISIBLE
        }
        // The commit callback can run after the view is destroyed, so it returns early when
        // _binding is null. The scroll reset waits until the new rows are in place.
        fragment.adapter.submitList(displayRows) {
            val binding = fragment._binding ?: return@submitList
            binding.filesList.invalidateItemDecorations()
            if (fragment.resetExploreScrollAfterNextListCommit) {
                fragment.resetExploreScrollAfterNextListCommit = false
                fragment.scrollExploreListToTop()
                fragment.updateExploreScrollChrome()
            }
        }
        fragment.renderExploreFilterMenu(value)
    }
}
