/*
 * Launches push-event collection, state rendering and the playback UI tick as sibling coroutines,
 * all cancelled together with the scope.
 */
package com.bean.client.history.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchHistoryCollectors(fragment: HistoryListFragment) {
    launch { collectPushEvents(fragment) }
    launch { collectHistoryState(fragment) }
    launch { tickHistoryPlaybackUiWhileActive(fragment) }
}
