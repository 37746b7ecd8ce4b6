/*
 * Holds start, end and width as independent nullable Doubles; width is never computed from them.
 */
package com.bean.client.recording.domain

data class SpeakerTimelineDisplayRange(
    val displayStart: Double?,
    val displayEnd: Double?,
    val displayWidth: Double?
)
