/*
 * Decides whether history should refresh when the session token changes to a usable value after a
 * session has been observed.
 */
package com.bean.client.history.ui

internal object HistoryLoginRefreshPolicy {

    fun shouldRefreshAfterLogin(
        hasObservedSession: Boolean,
        previousToken: String?,
        currentToken: String?
    ): Boolean {
        if (!hasObservedSession) return false

        // A blank or null current token never triggers a refresh. A blank previous token counts as
        // null, so a change from blank to abc refreshes.
        val current = currentToken.normalizedToken() ?: return false
        val previous = previousToken.normalizedToken()
        return current != previous
    }

    private fun String?.normalizedToken(): String? {
        val trimmed = this?.trim()
        return trimmed?.takeIf { it.isNotEmpty() }
    }
}
