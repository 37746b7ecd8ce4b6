/*
 * Cycles a playback speed through a fixed list and maps a speed to its label string and icon
 * resources. Every lookup uses a 0.01 tolerance match, and a speed that matches nothing is treated
 * as 1x.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.R
import kotlin.math.abs

object RecordingPlaybackSpeedPolicy {

    const val DEFAULT_SPEED = 1f

    /**
     * The list order is the tap cycle, not numeric order: 1 → 1.25 → 1.5 → 2 → 3 → 0.75 → back to
     * 1.
     */
    val orderedSpeeds: List<Float> = listOf(
        1f,
        1.25f,
        1.5f,
        2f,
        3f,
        0.75f,
    )

    fun next(current: Float): Float {
        // An unlisted speed such as 1.1 falls back to the index of 1x, so next(1.1) returns 1.25.
        val currentIndex = orderedSpeeds.indexOfFirst { matches(it, current) }
            .takeIf { it >= 0 }
            ?: orderedSpeeds.indexOf(DEFAULT_SPEED)
        // The modulo wraps the last entry back to the first, so next(0.75) returns 1.
        val nextIndex = (currentIndex + 1) % orderedSpeeds.size
        return orderedSpeeds[nextIndex]
    }

    fun labelRes(speed: Float): Int {
        return when (matchedSpeed(speed)) {
            0.75f -> R.string.recording_detail_speed_075x
            1.25f -> R.string.recording_detail_speed_125x
            1.5f -> R.string.recording_detail_speed_15x
            2f -> R.string.recording_detail_speed_2x
            3f -> R.string.recording_detail_speed_3x
            else -> R.string.recording_detail_speed_1x
        }
    }

    fun iconRes(speed: Float): Int {
        return when (matchedSpeed(speed)) {
            0.75f -> R.drawable.recording_detail_playback_speed_075
            1.25f -> R.drawable.recording_detail_playback_speed_125
            1.5f -> R.drawable.recording_detail_playback_speed_150
            2f -> R.drawable.recording_detail_playback_speed_200
            3f -> R.drawable.recording_detail_playback_speed_300
            else -> R.drawable.recording_detail_playback_speed_100
        }
    }

    private fun matchedSpeed(speed: Float): Float {
        return orderedSpeeds.firstOrNull { matches(it, speed) } ?: DEFAULT_SPEED
    }

    private fun matches(
        first: Float,
        second: Float,
    ): Boolean {
        // The tolerance absorbs float rounding, so 1.2501 matches 1.25. Listed speeds are at least
        // 0.25 apart, so at most one entry can match.
        return abs(first - second) < 0.01f
    }
}
