/*
 * Starts a view model refresh for each DeliverableResult push event and ignores every other event
 * type.
 */
package com.bean.client.files.ui

import com.bean.client.push.PushEvent
import kotlinx.coroutines.flow.FlowCollector

internal class PushEventRefreshCollector(
    private val fragment: FilesExploreFragment,
) : FlowCollector<PushEvent> {
    override suspend fun emit(value: PushEvent) {
        when (value) {
            is PushEvent.DeliverableResult -> fragment.viewModel.refreshFromPush()
            else -> Unit
        }
    }
}
