/*
 * Applies each RecycleBinUiState from the view model to the fragment. It hands rows to the adapter
 * and picks which of the loading, error, empty and list views show. It then refreshes the search
 * text, filter title and chips. A status message is shown as a toast and then reported as
 * consumed.
 */
package com.bean.client.history.ui

import android.view.View
import android.widget.Toast

import com.bean.client.history.R
import com.bean.client.shell.ui.BeanToast

import kotlinx.coroutines.flow.FlowCollector

internal class RecycleBinStateCollector(
    private val fragment: RecycleBinFragment,
) : FlowCollector<RecycleBinUiState> {
    override suspend fun emit(state: RecycleBinUiState) {
        fragment.operationInFlight = state.operationInFlight
        fragment.adapter.submitRows(state.rows)
        // The full-screen spinner shows only while loading with no rows. With rows present,
        // loading shows as the refresh indicator instead.
        fragment.binding.recycleLoading.visibility =
            if (state.loading && state.rows.isEmpty()) View.VISIBLE else View.GONE
        fragment.binding.recycleRefresh.isRefreshing = state.loading && state.rows.isNotEmpty()
        fragment.binding.recycleLoadingMore.visibility =
            if (state.loadingMore && state.rows.isNotEmpty()) View.VISIBLE else View.GONE
        fragment.binding.recycleError.visibility =
            if (!state.loading && state.errorMessage != null && state.rows.isEmpty()) View.VISIBLE else View.GONE
        fragment.binding.recycleError.text = state.errorMessage
        fragment.binding.recycleError.setOnClickListener { fragment.viewModel.refresh() }
        // Empty means loading finished with no error and no rows. Its text depends on whether a
        // search query is active.
        val isEmpty = !state.loading && state.errorMessage == null && state.rows.isEmpty()
        fragment.binding.recycleEmpty.text =
            if (state.searchQuery.isBlank()) fragment.getString(R.string.recycle_empty) else fragment.getString(R.string.recycle_search_empty)
        fragment.binding.recycleEmptyState.visibility =
            if (isEmpty) View.VISIBLE else View.GONE
        fragment.binding.recycleRefresh.visibility =
            if (state.rows.isNotEmpty()) View.VISIBLE else View.GONE
        // Clear is disabled while an operation runs or no rows exist, and is dimmed to match.
        fragment.binding.recycleClear.isEnabled = state.rows.isNotEmpty() && !state.operationInFlight
        fragment.binding.recycleClear.alpha = if (fragment.binding.recycleClear.isEnabled) 1f else 0.45f
        fragment.binding.recycleFilterArrow.visibility = View.VISIBLE
        fragment.syncSearchText(state.searchQuery)
        // While searching, the title counts only the matching rows.
        fragment.updateFilterTitle(
            state.filter,
            if (state.searchQuery.isBlank()) state.totalCount else state.rows.size,
        )
        fragment.updateFilterChips(state.filter)
        // Each state carrying a message triggers one toast, followed immediately by
        // consumeStatusMessage.
        state.statusMessage?.let { message ->
            BeanToast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
            fragment.viewModel.consumeStatusMessage()
        }
    }
}
