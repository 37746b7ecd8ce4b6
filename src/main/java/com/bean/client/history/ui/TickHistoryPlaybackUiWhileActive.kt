package com.bean.client.history.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Refreshes the playback UI every 250 ms for as long as the scope is active.
internal suspend fun CoroutineScope.tickHistoryPlaybackUiWhileActive(fragment: HistoryListFragment) {
    while (isActive) {
        // The delay runs first, so the first tick comes 250 ms after launch.
        delay(250L)
        fragment.tickHistoryPlaybackUi()
    }
}
