package com.bean.client.monkey

import com.bean.client.asr.domain.AsrStreamController
import com.bean.client.monkey.RealtimeRecordingE2eProbe.RealtimeE2eState
import kotlinx.coroutines.delay

internal class FrameProgressWait(
    private val state: RealtimeE2eState,
    private val stream: AsrStreamController,
) {
    /**
     * Has no timeout of its own; callers must bound it.
     */
    suspend operator fun invoke() {
        // Polls until both the local frame counter and the stream sequence reach 20, failing on a recorded stream error.
        while (state.sentFrames.get() < 20L || stream.sentFrameSequence() < 20L) {
            // A recorded stream error ends the wait with its message as IllegalStateException.
            state.lastStreamError.get()?.let { error(it) }
            delay(100)
        }
    }
}
