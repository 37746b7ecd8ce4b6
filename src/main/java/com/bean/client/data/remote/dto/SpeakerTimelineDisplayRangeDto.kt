/*
 * Three nullable doubles giving a timeline's display start, end and width.
 */
package com.bean.client.data.remote.dto

data class SpeakerTimelineDisplayRangeDto(
    val displayStart: Double?,
    val displayEnd: Double?,
    val displayWidth: Double?
)
