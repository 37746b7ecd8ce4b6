/*
 * Handles each reported login token by deciding on a refresh from the previously observed state,
 * recording the new token, then refreshing if needed.
 */
package com.bean.client.history.ui

internal class LoginSessionObserver(
    private val model: HistoryViewModel,
) {
    operator fun invoke(
        session: String,
    ) {
        val shouldRefresh = HistoryLoginRefreshPolicy.shouldRefreshAfterLogin(
            hasObservedSession = model.hasObservedLoginSession,
            previousToken = model.observedLoginToken,
            currentToken = session,
        )
        // The policy must read the old token and flag before they are overwritten here.
        model.observedLoginToken = session
        model.hasObservedLoginSession = true
        if (shouldRefresh) {
            model.refreshAfterLogin()
        }
    }
}
