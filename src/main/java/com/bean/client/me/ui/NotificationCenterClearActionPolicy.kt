package com.bean.client.me.ui

object NotificationCenterClearActionPolicy {
    /**
     * Clear is enabled only while items exist and no request is running.
     */
    fun isEnabled(state: NotificationCenterUiState): Boolean {
        return state.items.isNotEmpty() &&
            !state.loading &&
            !state.refreshing &&
            !state.loadingMore &&
            !state.clearing
    }
}
