/*
 * Possible verdicts the analyzer returns after each analyzed PCM chunk.
 */
package com.bean.client.audio.infra

enum class RecordingAudioQualityStatus {
    VOICE_CLEAR,
    VOICE_LOW,
    ENVIRONMENT_NOISY,
    NO_VOICE
}
