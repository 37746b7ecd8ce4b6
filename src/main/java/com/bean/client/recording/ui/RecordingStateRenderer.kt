package com.bean.client.recording.ui

import androidx.media3.common.util.UnstableApi
import kotlinx.coroutines.flow.FlowCollector

/** Renders each collected detail state on the activity. */
@UnstableApi
internal class RecordingStateRenderer(
    private val activity: RecordingDetailActivity
) : FlowCollector<RecordingDetailUiState> {
    /**
     * Collection waits for each render to return before the next state arrives.
     */
    override suspend fun emit(value: RecordingDetailUiState) = activity.render(value)
}
