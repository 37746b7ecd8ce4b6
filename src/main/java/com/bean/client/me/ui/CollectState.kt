/*
 * Feeds every state the view model emits, in order, into the fragment's render.
 */
package com.bean.client.me.ui

internal suspend fun ProfileFavoritesFragment.collectState() {
    viewModel.state.collect(
        RenderStateCollector(this),
    )
}
