/*
 * Private data holder grouping a speaker's code, name, display labels, color, speech percent and
 * ranges.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.SpeakerTimelineDisplayRange

private data class SpeakerChoice(
    val code: String?,
    val name: String?,
    val displayName: String,
    val roleLabel: String?,
    val color: Int,
    val speechPercent: Int?,
    val ranges: List<SpeakerTimelineDisplayRange>,
)
