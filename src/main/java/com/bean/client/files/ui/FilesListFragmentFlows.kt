/*
 * Starts two coroutines in the given scope: one refreshes the fragment's view model whenever a
 * deliverable-result push event arrives, and the other renders each emitted view-model state on
 * the fragment.
 */
package com.bean.client.files.ui

import com.bean.client.push.PushEvent
import com.bean.client.push.PushEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Collects push events and view-model state for [FilesListFragment].
 * 推送事件与视图模型状态订阅。
 */
internal fun collectFilesFlows(
    scope: CoroutineScope,
    fragment: FilesListFragment
) {
    scope.launch {
        PushEventBus.events.collect { event ->
            if (event is PushEvent.DeliverableResult) {
                fragment.viewModel.refreshFromPush()
            }
        }
    }
    scope.launch {
        fragment.viewModel.state.collect { state ->
            fragment.renderState(state)
        }
    }
}
