/*
 * Fixed capture parameters: 16 kHz mono 16-bit audio cut into 200 ms frames.
 */
package com.bean.client.records.domain

object RealtimeAudioDefaults {
    const val SAMPLE_RATE: Int = 16_000
    const val CHANNELS: Int = 1
    const val BITS_PER_SAMPLE: Int = 16
    const val BYTES_PER_SAMPLE: Int = BITS_PER_SAMPLE / 8
    const val FRAME_DURATION_MS: Int = 200
    /**
     * 16000 * 1 * 2 * 200 / 1000 = 6400 bytes per frame.
     */
    const val FRAME_BYTES: Int = SAMPLE_RATE * CHANNELS * BYTES_PER_SAMPLE * FRAME_DURATION_MS / 1000
}
