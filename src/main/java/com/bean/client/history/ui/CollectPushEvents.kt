/*
 * Suspends, forwarding every PushEventBus event to a PushEventCollector for this fragment.
 */
package com.bean.client.history.ui

import com.bean.client.push.PushEventBus

internal suspend fun collectPushEvents(fragment: HistoryListFragment) {
    PushEventBus.events.collect(PushEventCollector(fragment))
}
