/*
 * Results of cancelling an account: success, a blocked session clear, or a failure message.
 */
package com.bean.client.me.ui

/** Result of [MeViewModel.cancelAccount]. */
sealed interface AccountCancelOutcome {
    data object Success : AccountCancelOutcome
    data object SessionClearBlocked : AccountCancelOutcome
    data class Failed(val message: String) : AccountCancelOutcome
}
