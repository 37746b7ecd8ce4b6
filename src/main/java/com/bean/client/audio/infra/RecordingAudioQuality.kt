/*
 * Holds a quality snapshot for recorded audio: a status, voice RMS and noise floor in dBFS,
 * signal-to-noise ratio in dB, and whether voice was detected.
 */
package com.bean.client.audio.infra

data class RecordingAudioQuality(
    val status: RecordingAudioQualityStatus,
    val voiceRmsDbfs: Float,
    val snrDb: Float,
    val noiseFloorDbfs: Float,
    val voiceDetected: Boolean
) {
    companion object {
        /**
         * Baseline snapshot that reports no voice.
         */
        fun initial(): RecordingAudioQuality {
            return RecordingAudioQuality(
                status = RecordingAudioQualityStatus.NO_VOICE,
                voiceRmsDbfs = -120f,
                snrDb = 0f,
                noiseFloorDbfs = -60f,
                voiceDetected = false
            )
        }
    }
}
