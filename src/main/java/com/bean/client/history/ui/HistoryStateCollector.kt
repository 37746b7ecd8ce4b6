/*
 * Renders each HistoryUiState onto the fragment's view binding and list adapter, then shows
 * one-shot toasts and login navigation. HistoryLoadingPolicy makes the refresh, loading, error,
 * placeholder and search-no-results visibility calls, each given whether the state has renderable
 * items. After each one-shot message or login redirect is shown, the matching consume method is
 * called on the view model.
 */
package com.bean.client.history.ui

import android.widget.Toast
import androidx.core.view.isVisible
import com.bean.client.history.R
import com.bean.client.shell.navigation.RootNavController
import com.bean.client.shell.ui.BeanToast
import kotlinx.coroutines.flow.FlowCollector

internal class HistoryStateCollector(
    private val fragment: HistoryListFragment,
) : FlowCollector<HistoryUiState> {

    override suspend fun emit(value: HistoryUiState) {
        val state = value
        val displayedRecords = state.displayedRecords
        val groupedListItems = state.groupedListItems
        val hasRenderableItems = state.hasRenderableItems
        val showLeadingSectionTitle = state.showLeadingSectionTitle
        fragment.binding.historyDayTitle.text = state.dateRangeTitle
        // The accessibility description includes the selected range's option title, so screen
        // readers announce the current filter and not just the title text.
        fragment.binding.historyDayTitle.contentDescription =
            fragment.getString(R.string.history_date_filter_cd, state.selectedDateRange.optionTitle)
        fragment.binding.historyDayTitle.isVisible = state.showDateRangeControl
        fragment.binding.historyDayTitle.isEnabled = state.showDateRangeControl
        fragment.binding.historyDayArrow.isVisible = state.showDateRangeControl
        fragment.binding.historyDayArrow.isEnabled = state.showDateRangeControl
        // The view mode toggle uses showLeadingSectionTitle rather than a flag of its own, so the
        // two appear and disappear together.
        fragment.binding.historyViewModeToggle.isVisible = showLeadingSectionTitle
        fragment.binding.historyRefresh.isRefreshing =
            HistoryLoadingPolicy.shouldShowSwipeRefresh(state, hasRenderableItems)
        fragment.binding.historyLoading.isVisible =
            HistoryLoadingPolicy.shouldShowFullScreenLoading(state, hasRenderableItems)
        fragment.binding.historyError.isVisible =
            HistoryLoadingPolicy.shouldShowInlineError(state, hasRenderableItems)
        fragment.binding.historyError.text = state.errorMessage
        fragment.binding.historyAddButton.isEnabled = !state.importingAudio
        // While an audio import runs, the add button is both disabled and dimmed to 62% opacity.
        fragment.binding.historyAddButton.alpha = if (state.importingAudio) 0.62f else 1f
        val shouldShowPrimaryPlaceholder =
            HistoryLoadingPolicy.shouldShowPrimaryPlaceholder(state, hasRenderableItems)
        val shouldShowSearchNoResults =
            HistoryLoadingPolicy.shouldShowSearchNoResults(state, hasRenderableItems)
        // Title precedence is search no-results first, then a load error, then the plain empty
        // text. For example, a query of "  call " puts "call" into the no-result title.
        fragment.binding.historyEmptyTitle.text = when {
            shouldShowSearchNoResults -> fragment.getString(
                R.string.history_search_no_result_title,
                state.searchQuery.trim(),
            )

            state.errorMessage != null -> fragment.getString(R.string.history_load_failed_title)
            else -> fragment.getString(R.string.history_empty)
        }
        // A load error and a plain empty list share the pull-to-retry subtitle. Only search
        // no-results gets its own description.
        fragment.binding.historyEmptySubtitle.setText(
            if (shouldShowSearchNoResults) {
                R.string.history_search_no_result_desc
            } else {
                R.string.history_pull_to_retry
            },
        )
        fragment.binding.historyEmpty.isVisible = shouldShowPrimaryPlaceholder
        // True when records were loaded but nothing survives for display. For example, items holds
        // 5 records while displayedRecords and displayedSampleRecords are both empty, with no
        // search miss, load or error in progress.
        val dateRangeHasNoResults =
            !shouldShowSearchNoResults &&
                !state.loading &&
                state.errorMessage == null &&
                state.items.isNotEmpty() &&
                displayedRecords.isEmpty() &&
                state.displayedSampleRecords.isEmpty()

        fragment.binding.historyEmptyFilter.isVisible = dateRangeHasNoResults
        // The list is hidden while an error is shown.
        fragment.binding.historyList.isVisible =
            state.errorMessage == null &&
                (
                    state.loading ||
                        groupedListItems.isNotEmpty() ||
                        shouldShowPrimaryPlaceholder ||
                        dateRangeHasNoResults
                    )
        // A request id of 0 means no reveal is pending. The reveal runs in the submitList
        // callback, so it acts on the newly submitted list.
        val revealLatestRecordRequestId = state.revealLatestRecordRequestId
        fragment.adapter.submitList(groupedListItems) {
            if (revealLatestRecordRequestId != 0L) {
                fragment.revealLatestRecord(revealLatestRecordRequestId)
            }
        }
        // Each import status message produces one short toast and is then consumed on the view
        // model.
        state.importStatusMessage?.let {
            BeanToast.makeText(fragment.requireContext(), it, Toast.LENGTH_SHORT).show()
            fragment.viewModel.consumeImportStatusMessage()
        }
        // A nonzero id is a pending login request. Navigation happens only when the activity
        // implements RootNavController, but the request is consumed either way.
        if (state.loginRequiredRequestId != 0L) {
            BeanToast.makeText(
                fragment.requireContext(),
                com.bean.client.recording.R.string.recording_detail_guest_login_required,
                Toast.LENGTH_SHORT,
            ).show()
            (fragment.activity as? RootNavController)?.navigateGlobalToLogin()
            fragment.viewModel.consumeLoginRequiredRequest()
        }
        state.statusMessage?.let {
            BeanToast.makeText(fragment.requireContext(), it, Toast.LENGTH_SHORT).show()
            fragment.viewModel.consumeStatusMessage()
        }
    }
}
