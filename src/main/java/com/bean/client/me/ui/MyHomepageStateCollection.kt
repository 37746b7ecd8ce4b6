/*
 * Suspends while collecting the view model's state and hands each value to
 * MyHomepageStateCollector until the flow ends or the coroutine is cancelled.
 */
package com.bean.client.me.ui

internal suspend fun MyHomepageFragment.collectUiState() {
    viewModel.state.collect(MyHomepageStateCollector(this))
}
