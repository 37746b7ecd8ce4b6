/*
 * Pure math for the preview waveform: it maps a touch x to 0..1 progress, converts progress to the
 * time left in a fixed 10 s preview, and picks where replay starts.
 */
package com.bean.client.me.ui

internal object MeVoiceprintPreviewWavePolicy {
    const val PREVIEW_DURATION_MS = 10_000L

    fun scrubProgress(
        x: Float,
        waveformStartPx: Float,
        waveformEndPx: Float,
    ): Float {
        val width = waveformEndPx - waveformStartPx
        // Zero or negative width gives 0; otherwise start 20, end 120 and x 60 give 0.4.
        return if (width <= 0f) {
            0f
        } else {
            ((x - waveformStartPx) / width).coerceIn(0f, 1f)
        }
    }

    fun remainingDurationMs(progress: Float): Long {
        val remainingProgress = 1f - progress.coerceIn(0f, 1f)
        return (PREVIEW_DURATION_MS * remainingProgress).toLong().coerceAtLeast(0L)
    }

    // Playback that has (almost) reached the end restarts from the beginning.
    fun restartProgress(progress: Float): Float {
        return if (progress >= 0.995f) 0f else progress.coerceIn(0f, 1f)
    }
}
