/*
 * Starts the three coroutines that run while the home view is at least STARTED: rendering
 * view-model state, keeping the unread count and feed current from push events, and ticking the
 * playback UI. run only launches children in the given scope and returns. The children live until
 * that scope is cancelled, which repeatOnLifecycle does when the view stops.
 */
package com.bean.client.home.ui

import com.bean.client.push.PushEvent
import com.bean.client.push.PushEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class HomeListViewCreatedJobs(
  private val fragment: HomeListFragment,
) {
    suspend fun run(scope: CoroutineScope) {
        scope.launch { fragment.firstLaunchRunner.run() }
        scope.launch {
            // The count is fetched once at start, then again on each relevant event.
            fragment.viewModel.refreshNotificationUnreadCount()
            PushEventBus.events.collect { event ->
                when (event) {
                    is PushEvent.NotificationsChanged -> fragment.viewModel.refreshNotificationUnreadCount()
                    is PushEvent.DeliverableResult -> {
                        // Deliverable results and generation status changes also reload the feed;
                        // all other events are ignored.
                        fragment.viewModel.refreshNotificationUnreadCount()
                        fragment.viewModel.refresh()
                    }
                    is PushEvent.RecordingGenerationStatus -> {
                        fragment.viewModel.refreshNotificationUnreadCount()
                        fragment.viewModel.refresh()
                    }
                    else -> Unit
                }
            }
        }
        scope.launch {
            // Refreshes the playback UI every 250 ms while the scope is active.
            while (isActive) {
                delay(250L)
                fragment.tickHomeConversationPlaybackUi()
            }
        }
    }
}
