/*
 * Calls tickPlayerUi every 400 ms, about 2.5 times a second, while the given scope stays active;
 * the first call comes only after one wait.
 */
package com.bean.client.recording.ui

import androidx.media3.common.util.UnstableApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@UnstableApi
internal suspend fun RecordingDetailActivity.tickPlayerUiWhileActive(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(400)
            tickPlayerUi()
        }
}
