package com.bean.client.history.ui

/**
 * Flags for whether the search panel is expanded, focuses its input and clears its query.
 */
data class HistorySearchPanelPresentation(
    val expanded: Boolean,
    val focusInput: Boolean,
    val clearQuery: Boolean
)
