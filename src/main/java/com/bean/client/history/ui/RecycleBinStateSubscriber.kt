package com.bean.client.history.ui

/**
 * Connects the view model's state flow to a collector bound to this fragment.
 */
internal class RecycleBinStateSubscriber(
    private val fragment: RecycleBinFragment,
) {
    // Collecting a StateFlow never completes normally.
    suspend operator fun invoke() {
        fragment.viewModel.state.collect(RecycleBinStateCollector(fragment))
    }
}
