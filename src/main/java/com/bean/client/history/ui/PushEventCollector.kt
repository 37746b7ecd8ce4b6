/*
 * Passes push events on to the history view model: a generation status refreshes its record and
 * asks to reveal the latest record, a deliverable result only refreshes its record, and every
 * other event is ignored.
 */
package com.bean.client.history.ui

import com.bean.client.push.PushEvent

import kotlinx.coroutines.flow.FlowCollector

internal class PushEventCollector(private val fragment: HistoryListFragment) : FlowCollector<PushEvent> {
    override suspend fun emit(value: PushEvent) {
        when (value) {
            is PushEvent.RecordingGenerationStatus ->
                    fragment.viewModel.refreshFromPush(
                            recordId = value.recordId,
                            revealLatestRecord = true,
                    )
            is PushEvent.DeliverableResult ->
                    fragment.viewModel.refreshFromPush(recordId = value.recordId)
            else -> Unit
        }
    }
}
