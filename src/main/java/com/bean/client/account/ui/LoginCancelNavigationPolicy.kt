/*
 * Picks POP_LOGIN when a previous destination exists and SYSTEM_BACK when none does.
 */
package com.bean.client.account.ui

internal object LoginCancelNavigationPolicy {
    fun actionFor(
        hasPreviousDestination: Boolean,
    ): LoginCancelNavigationAction = if (hasPreviousDestination) {
        LoginCancelNavigationAction.POP_LOGIN
    } else {
        LoginCancelNavigationAction.SYSTEM_BACK
    }
}
