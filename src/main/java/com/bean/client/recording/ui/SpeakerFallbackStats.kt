/*
 * Private holder of a percentage, a label and display ranges.
 */
package com.bean.client.recording.ui

import com.bean.client.recording.domain.SpeakerTimelineDisplayRange

private data class SpeakerFallbackStats(
    val percent: Int,
    val label: String,
    val ranges: List<SpeakerTimelineDisplayRange>,
)
