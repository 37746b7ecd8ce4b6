/*
 * Closed set of logout results; Failed carries a message that the Me screen shows as a toast.
 */
package com.bean.client.me.ui

/** Result of [MeViewModel.logout]. */
sealed interface LogoutOutcome {
    data object Success : LogoutOutcome
    data object SessionClearBlocked : LogoutOutcome
    data class Failed(val message: String) : LogoutOutcome
}
