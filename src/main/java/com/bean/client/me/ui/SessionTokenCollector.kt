/*
 * For each distinct token, cancels the refresh and unbinds voiceprint state. A non-blank token
 * resets the state and refreshes for that token; otherwise the signed-in state is cleared.
 */
package com.bean.client.me.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Observes the access token flow to reset state when the session changes.
 */
internal class SessionTokenCollector(
    private val model: MeViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        model.refreshJob?.cancel()
        model.voiceprintStateSessionToken = null
        if (!value.isNullOrBlank()) {
            model.clearStateForNewSession()
            // refresh() consumes this once, so that reload is skipped if the token changes first.
            model.pendingRefreshAccessToken = value
            model.refresh()
        } else {
            model.notificationBadgeStore.clearVisibleUnread()
            // Passing the current message keeps it visible.
            model.clearLoggedOutSessionState(model._state.value.statusMessage)
        }
    }
}
