/*
 * Maps a recording audio quality status to the drawable shown for the live metric.
 */
package com.bean.client.voice.ui

import com.bean.client.audio.infra.RecordingAudioQualityStatus
import com.bean.client.feature.voice.R

object RecordingLiveMetricIconPolicy {
    fun voiceQualityIcon(status: RecordingAudioQualityStatus): Int = when (status) {
        RecordingAudioQualityStatus.VOICE_CLEAR -> R.drawable.voice_recording_metric_good
        // Every status except a clear voice gets the same warning icon.
        RecordingAudioQualityStatus.VOICE_LOW,
        RecordingAudioQualityStatus.ENVIRONMENT_NOISY,
        RecordingAudioQualityStatus.NO_VOICE -> R.drawable.voice_recording_metric_warning
    }
}
