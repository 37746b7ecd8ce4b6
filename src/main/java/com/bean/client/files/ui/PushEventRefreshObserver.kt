/*
 * Sends every PushEventBus event to a PushEventRefreshCollector for the fragment.
 */
package com.bean.client.files.ui

import com.bean.client.push.PushEventBus

internal class PushEventRefreshObserver(
    private val fragment: FilesExploreFragment,
) {
    suspend fun observe() {
        PushEventBus.events.collect(PushEventRefreshCollector(fragment))
    }
}
