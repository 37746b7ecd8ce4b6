package com.bean.client.history.ui

/**
 * Maps each search panel action to a fixed presentation; resolve keeps no state, so the same
 * action always yields an equal result.
 */
object HistorySearchPanelPolicy {
    fun resolve(action: HistorySearchPanelAction): HistorySearchPanelPresentation {
        return when (action) {
            HistorySearchPanelAction.FloatingSearchClick -> HistorySearchPanelPresentation(
                expanded = true,
                focusInput = false,
                clearQuery = false
            )

            // Submitting is the only action that asks for input focus; a floating search click
            // expands the panel without focusing.
            HistorySearchPanelAction.SubmitSearch -> HistorySearchPanelPresentation(
                expanded = true,
                focusInput = true,
                clearQuery = false
            )

            // Dismissal is the only action that clears the query; a list scroll collapses the
            // panel but keeps the typed text.
            HistorySearchPanelAction.DismissSearch -> HistorySearchPanelPresentation(
                expanded = false,
                focusInput = false,
                clearQuery = true
            )

            HistorySearchPanelAction.ListScroll -> HistorySearchPanelPresentation(
                expanded = false,
                focusInput = false,
                clearQuery = false
            )
        }
    }
}
