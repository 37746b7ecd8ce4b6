/*
 * Sizes the generating spinner so its largest pulse still fits the view: pulseScale maps 0..1 onto
 * 0.72..1.32, and the base icon is the view less both insets, divided by the maximum scale.
 */
package com.bean.client.recording.ui

internal object RecordingGeneratingSpinnerGeometry {
    const val ROTATION_DURATION_MS: Long = 1_450L
    const val SCALE_DURATION_MS: Long = 1_350L
    const val MIN_PULSE_SCALE: Float = 0.72f
    const val MAX_PULSE_SCALE: Float = 1.32f
    const val SAFE_INSET_PX: Float = 1f

    fun pulseScale(fraction: Float): Float {
        val safeFraction = fraction.coerceIn(0f, 1f)
        return MIN_PULSE_SCALE + (MAX_PULSE_SCALE - MIN_PULSE_SCALE) * safeFraction
    }

    fun baseIconSizeFor(viewSize: Float): Float {
        if (viewSize <= 0f) return 0f
        // For example, a 63 px view gives (63 - 2) / 1.32, about 46.2 px.
        return (viewSize - SAFE_INSET_PX * 2f).coerceAtLeast(0f) / MAX_PULSE_SCALE
    }
}
