package com.bean.client.history.ui

/**
 * Holds the participant count and names lines, and blank strings count as absent in both flags.
 */
data class HistoryParticipantDisplay(
    val countText: String,
    val namesText: String
) {
    val hasContent: Boolean
        get() = countText.isNotBlank() || namesText.isNotBlank()
    val hasCountAndNames: Boolean
        get() = countText.isNotBlank() && namesText.isNotBlank()
}
