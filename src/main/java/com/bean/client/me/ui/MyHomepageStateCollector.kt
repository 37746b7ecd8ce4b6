/*
 * Renders each emitted UI state on the fragment first and then shows any pending error or status
 * message as a toast.
 */
package com.bean.client.me.ui

import kotlinx.coroutines.flow.FlowCollector

internal class MyHomepageStateCollector(
    private val fragment: MyHomepageFragment,
) : FlowCollector<MyHomepageUiState> {
    override suspend fun emit(value: MyHomepageUiState) {
        fragment.render(value)

        // When both messages are set, the error is toasted before the status, and each shown
        // message is followed by its own consume call on the view model.
        value.errorMessage?.let {
            fragment.toast(it)
            fragment.viewModel.consumeErrorMessage()
        }

        value.statusMessage?.let {
            fragment.toast(it)
            fragment.viewModel.consumeStatusMessage()
        }
    }
}
