/*
 * Suspends the caller by awaiting audioAck on the shared probe state.
 */
package com.bean.client.monkey

import com.bean.client.monkey.RealtimeRecordingE2eProbe.RealtimeE2eState

internal class AudioAckAwait(
    private val state: RealtimeE2eState,
) {
    suspend operator fun invoke() {
        state.audioAck.await()
    }
}
