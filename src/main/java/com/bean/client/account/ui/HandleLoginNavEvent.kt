/*
 * Records the event as pending, refreshes the OAuth transition cover, then dispatches the pending
 * event through the root navigation controller.
 */
package com.bean.client.account.ui

import com.bean.client.shell.navigation.RootNavController

internal suspend fun LoginFragment.handleLoginNavEvent(event: LoginNavEvent, rootNav: RootNavController) {
    pendingNavEvent = event
    updateOAuthTransitionCover()
    dispatchPendingNavEvent(rootNav)
}
