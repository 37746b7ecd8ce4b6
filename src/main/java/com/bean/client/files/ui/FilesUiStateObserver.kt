/*
 * Feeds every state the fragment's view model emits into a FilesUiStateRenderer.
 */
package com.bean.client.files.ui

internal class FilesUiStateObserver(
    private val fragment: FilesExploreFragment,
) {
    suspend fun observe() {
        fragment.viewModel.state.collect(FilesUiStateRenderer(fragment))
    }
}
