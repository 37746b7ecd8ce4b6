package com.bean.client.history.ui

import com.bean.client.records.list.HomeRecordRow

/**
 * Derives a record row's participant count and names text, trimming both fields.
 */
object HistoryParticipantDisplayPolicy {
    fun resolve(row: HomeRecordRow): HistoryParticipantDisplay {
        // A blank attendeeText falls back to speakerCount with a fixed suffix, so 3 gives 3人参会,
        // while zero or a negative count gives an empty string.
        val countText = row.attendeeText.trim().ifBlank {
            row.speakerCount.takeIf { it > 0 }?.let { "${it}人参会" }.orEmpty()
        }
        val namesText = row.attendeeNamesText.trim()
        return HistoryParticipantDisplay(
            countText = countText,
            namesText = namesText
        )
    }
}
