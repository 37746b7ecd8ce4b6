/*
 * Dispatches the fragment's pending navigation event through the given root navigation controller
 * by delegating to dispatchPendingNavEvent.
 */
package com.bean.client.account.ui

import com.bean.client.shell.navigation.RootNavController
import kotlinx.coroutines.CoroutineScope

internal suspend fun LoginFragment.dispatchPendingNav(scope: CoroutineScope, rootNav: RootNavController) {
    dispatchPendingNavEvent(rootNav)
}
