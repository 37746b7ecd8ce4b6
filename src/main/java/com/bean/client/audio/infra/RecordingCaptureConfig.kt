/*
 * Holds the capture settings for a recording: audio sources in order of preference, buffer and
 * chunk sizing, the RMS sampling interval, and which audio effects to turn on. Defaults come from
 * companion functions, so the source order depends on the device's manufacturer and brand when the
 * object is built. maximumSpeechSensitivity builds a preset with noise suppression and echo
 * cancelling off, and gain control and software enhancement on by default. The init block rejects
 * an empty source list or any non-positive size or interval by throwing IllegalArgumentException.
 */
package com.bean.client.audio.infra

import android.media.MediaRecorder
import android.os.Build

/**
 * Every field has a default, so RecordingCaptureConfig() alone gives the device-dependent default
 * setup.
 */
data class RecordingCaptureConfig(
    val audioSourcePreference: List<Int> = defaultAudioSourcePreference(),
    val minBufferMultiplier: Int = DEFAULT_MIN_BUFFER_MULTIPLIER,
    val readChunkMs: Int = DEFAULT_READ_CHUNK_MS,
    val rmsSampleIntervalMs: Long = DEFAULT_RMS_SAMPLE_INTERVAL_MS,
    val enableNoiseSuppressor: Boolean = defaultEnableNoiseSuppressor(),
    val enableAutomaticGainControl: Boolean = DEFAULT_ENABLE_AUTOMATIC_GAIN_CONTROL,
    val enableAcousticEchoCanceler: Boolean = false,
    val enableSoftwareSpeechEnhancement: Boolean = false,
) {
    /**
     * These checks run on every construction, copy() included, so copy(readChunkMs = 0) also
     * throws.
     */
    init {
        require(audioSourcePreference.isNotEmpty()) { "audioSourcePreference must not be empty" }
        require(minBufferMultiplier >= 1) { "minBufferMultiplier must be >= 1" }
        require(readChunkMs > 0) { "readChunkMs must be > 0" }
        require(rmsSampleIntervalMs > 0L) { "rmsSampleIntervalMs must be > 0" }
    }

    companion object {
        const val DEFAULT_MIN_BUFFER_MULTIPLIER: Int = 4
        const val DEFAULT_READ_CHUNK_MS: Int = 200
        const val DEFAULT_RMS_SAMPLE_INTERVAL_MS: Long = 250L
        const val DEFAULT_ENABLE_AUTOMATIC_GAIN_CONTROL: Boolean = false
        /**
         * The general default ranks VOICE_RECOGNITION first, then MIC, then DEFAULT.
         */
        val DEFAULT_AUDIO_SOURCE_PREFERENCE: List<Int> = listOf(
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
        )
        // Source order used on MIUI-family devices.
        val XIAOMI_AUDIO_SOURCE_PREFERENCE: List<Int> = listOf(
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
            MediaRecorder.AudioSource.DEFAULT,
        )

        /**
         * Evaluated on each call. For example, a brand of "Redmi" lowercases to "redmi" and gets
         * the MIC-first list.
         */
        fun defaultAudioSourcePreference(): List<Int> =
            if (isMiuiFamilyDevice()) {
                XIAOMI_AUDIO_SOURCE_PREFERENCE
            } else {
                DEFAULT_AUDIO_SOURCE_PREFERENCE
            }

        /**
         * Only the chunk size, RMS interval, gain control and enhancement can be overridden; the
         * buffer multiplier keeps its default of 4.
         */
        fun maximumSpeechSensitivity(
            readChunkMs: Int = DEFAULT_READ_CHUNK_MS,
            rmsSampleIntervalMs: Long = DEFAULT_RMS_SAMPLE_INTERVAL_MS,
            enableAutomaticGainControl: Boolean = true,
            enableSoftwareSpeechEnhancement: Boolean = true,
        ): RecordingCaptureConfig =
            RecordingCaptureConfig(
                audioSourcePreference = defaultAudioSourcePreference(),
                readChunkMs = readChunkMs,
                rmsSampleIntervalMs = rmsSampleIntervalMs,
                enableNoiseSuppressor = false,
                enableAutomaticGainControl = enableAutomaticGainControl,
                enableAcousticEchoCanceler = false,
                enableSoftwareSpeechEnhancement = enableSoftwareSpeechEnhancement,
            )

        /**
         * Returns false on every device, so noise suppression stays off unless a caller sets it.
         */
        fun defaultEnableNoiseSuppressor(): Boolean = false

        fun isMiuiFamilyDevice(): Boolean {
            // Null values become empty strings, and a substring match on either the manufacturer
            // or the brand is enough.
            val manufacturer = Build.MANUFACTURER?.lowercase().orEmpty()
            val brand = Build.BRAND?.lowercase().orEmpty()
            return manufacturer.contains("xiaomi") ||
                manufacturer.contains("redmi") ||
                manufacturer.contains("poco") ||
                brand.contains("xiaomi") ||
                brand.contains("redmi") ||
                brand.contains("poco")
        }
    }
}
