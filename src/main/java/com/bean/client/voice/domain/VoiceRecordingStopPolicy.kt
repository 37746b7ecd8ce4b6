/*
 * Returns true only when a stop came from USER_STOP with reason NONE and neither the captured nor
 * the locally persisted audio byte count is positive.
 */
package com.bean.client.voice.domain

import com.bean.client.records.domain.RealtimeAutoFinishReason
import com.bean.client.records.domain.RealtimeFinishSource

object VoiceRecordingStopPolicy {
    fun shouldKeepRecordingForMissingAudio(
        finishSource: RealtimeFinishSource,
        autoFinishReason: RealtimeAutoFinishReason,
        capturedAudioBytes: Long,
        persistedLocalAudioBytes: Long,
    ): Boolean {
        // Byte counts are compared with <= 0, so a negative count counts as no audio.
        return finishSource == RealtimeFinishSource.USER_STOP &&
            autoFinishReason == RealtimeAutoFinishReason.NONE &&
            capturedAudioBytes <= 0L &&
            persistedLocalAudioBytes <= 0L
    }
}
