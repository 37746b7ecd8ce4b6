/*
 * Collects favorites UI states by handing each one, in emission order, straight to the fragment's
 * render.
 */
package com.bean.client.me.ui

import kotlinx.coroutines.flow.FlowCollector

internal class RenderStateCollector(
    private val fragment: ProfileFavoritesFragment,
) : FlowCollector<ProfileFavoritesUiState> {
    override suspend fun emit(value: ProfileFavoritesUiState) {
        fragment.render(value)
    }
}
