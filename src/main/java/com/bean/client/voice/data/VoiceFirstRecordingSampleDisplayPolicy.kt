/*
 * Turns raw first-recording sample fields into display text, falling back when values are blank or
 * missing.
 */
package com.bean.client.voice.data

import kotlin.math.roundToInt

object VoiceFirstRecordingSampleDisplayPolicy {
    private const val MAX_TITLE_LENGTH = 20

    /**
     * Trims the title, treats blank as absent, and keeps at most 20 characters.
     */
    fun title(
        rawTitle: String?,
        fallback: String,
    ): String = rawTitle
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?.take(MAX_TITLE_LENGTH)
        ?: fallback

    /**
     * Non-blank raw text wins. Otherwise seconds are rounded to whole minutes, at least 1: 90s
     * gives 1.5, which becomes "2min", and 20s or negative values give "1min".
     */
    fun durationText(
        rawDurationText: String?,
        durationSeconds: Double?,
        fallback: String,
    ): String = rawDurationText
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?: durationSeconds
            ?.coerceAtLeast(0.0)
            ?.let { value ->
                val minutes = (value / 60.0).roundToInt().coerceAtLeast(1)
                "${minutes}min"
            }
            ?: fallback
}
