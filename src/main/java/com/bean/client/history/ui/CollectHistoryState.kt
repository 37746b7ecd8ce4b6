/*
 * Suspends, forwarding every view model state emission to a HistoryStateCollector that renders it.
 */
package com.bean.client.history.ui

internal suspend fun collectHistoryState(fragment: HistoryListFragment) {
    fragment.viewModel.state.collect(HistoryStateCollector(fragment))
}
