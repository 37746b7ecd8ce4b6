/*
 * Collects viewModel.state into a new HomeStateCollector bound to this fragment, suspending while
 * collection lasts.
 */
package com.bean.client.home.ui

internal suspend fun HomeListFragment.observeHomeState() {
    viewModel.state.collect(HomeStateCollector(this))
}
