package com.bean.client.history.ui

/**
 * User events that HistorySearchPanelPolicy.resolve turns into a panel presentation.
 */
enum class HistorySearchPanelAction {
    FloatingSearchClick,
    SubmitSearch,
    DismissSearch,
    ListScroll
}
