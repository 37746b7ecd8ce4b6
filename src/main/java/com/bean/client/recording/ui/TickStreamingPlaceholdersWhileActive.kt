/*
 * Calls tickStreamingPlaceholdersUi every 34 ms, roughly 29 times a second, for as long as the
 * given scope remains active, waiting before each call.
 */
package com.bean.client.recording.ui

import androidx.media3.common.util.UnstableApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@UnstableApi
internal suspend fun RecordingDetailActivity.tickStreamingPlaceholdersWhileActive(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(34)
            tickStreamingPlaceholdersUi()
        }
}
