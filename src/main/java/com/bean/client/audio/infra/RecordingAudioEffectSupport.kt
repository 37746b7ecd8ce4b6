/*
 * Probes the platform noise suppressor and automatic gain control for availability, guarding each
 * probe so an exception becomes an unavailable result instead of propagating to the caller.
 */
package com.bean.client.audio.infra

import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor

object RecordingAudioEffectSupport {
    const val NOISE_SUPPRESSOR = "noise_suppressor"
    const val AUTOMATIC_GAIN_CONTROL = "automatic_gain_control"
    const val ACOUSTIC_ECHO_CANCELER = "acoustic_echo_canceler"

    /**
     * Each probe runs in its own guard, so one throwing does not stop the other; echo cancellation
     * is not part of this result.
     */
    fun querySpeechEnhancementAvailability(): RecordingSpeechEnhancementAvailability {
        return RecordingSpeechEnhancementAvailability(
            noiseSuppressor = queryEffectAvailability(NOISE_SUPPRESSOR) {
                NoiseSuppressor.isAvailable()
            },
            automaticGainControl = queryEffectAvailability(AUTOMATIC_GAIN_CONTROL) {
                AutomaticGainControl.isAvailable()
            }
        )
    }

    fun queryEffectAvailability(
        name: String,
        isAvailable: () -> Boolean
    ): RecordingAudioEffectAvailability {
        // A thrown error yields available=false with its message, or an empty string when the
        // message is null; the reason getter treats blank as plain unavailable, so a message-less
        // failure reports unavailable rather than availability_failed.
        return runCatching { isAvailable() }
            .fold(
                onSuccess = { available ->
                    RecordingAudioEffectAvailability(
                        name = name,
                        available = available
                    )
                },
                onFailure = { error ->
                    RecordingAudioEffectAvailability(
                        name = name,
                        available = false,
                        failureMessage = error.message.orEmpty()
                    )
                }
            )
    }
}
