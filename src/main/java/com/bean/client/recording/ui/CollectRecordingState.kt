/*
 * Suspends the caller while every state the view model emits is rendered on this activity through
 * RecordingStateRenderer.
 */
package com.bean.client.recording.ui

import androidx.media3.common.util.UnstableApi

@UnstableApi
internal suspend fun RecordingDetailActivity.collectRecordingState() {
        viewModel.state.collect(RecordingStateRenderer(this))
}
