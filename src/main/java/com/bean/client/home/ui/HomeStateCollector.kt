/*
 * Collector that maps each HomeUiState onto the fragment's refresh indicator, full-screen loader,
 * error view and content. HomeLoadingPolicy decides each part from the state and from whether
 * content was already shown.
 */
package com.bean.client.home.ui

import android.view.View

import kotlinx.coroutines.flow.FlowCollector

internal class HomeStateCollector(
    private val fragment: HomeListFragment,
) : FlowCollector<HomeUiState> {
    override suspend fun emit(state: HomeUiState) {
        // This is read before renderContent runs, so it reflects content shown before this
        // emission.
        val hasContent = fragment.currentContent != null
        val showFailure = HomeLoadingPolicy.shouldShowLoadFailure(state, hasContent)
        val showSwipe = HomeLoadingPolicy.shouldShowSwipeRefresh(state, hasContent)
        fragment.binding.refresh.isRefreshing = showSwipe
        fragment.binding.loading.visibility =
            if (HomeLoadingPolicy.shouldShowFullScreenLoading(state, hasContent)) View.VISIBLE else View.GONE
        // The plain error text is hidden on every emission, and failures surface only through
        // homeErrorState.
        fragment.binding.errorText.visibility = View.GONE
        fragment.binding.homeErrorState.visibility =
            if (showFailure) View.VISIBLE else View.GONE
        // The cards container stays visible even while the failure state shows over it.
        fragment.binding.homeCardsContainer.visibility = View.VISIBLE
        if (showFailure) {
            fragment.renderLoadFailure()
        }
        if (HomeLoadingPolicy.shouldRenderContent(state, hasContent)) {
            fragment.renderContent(state.content)
            fragment.handleLifecycleRedirectIfNeeded(state.content)
        }
        fragment.syncPhoneBindingPrompt(state)
    }
}
