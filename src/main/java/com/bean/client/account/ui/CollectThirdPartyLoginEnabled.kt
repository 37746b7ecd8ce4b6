/*
 * Reapplies third-party login availability first, then recomputes the overall login-enabled state.
 */
package com.bean.client.account.ui

internal suspend fun LoginFragment.collectThirdPartyLoginEnabled(enabled: Boolean) {
    applyThirdPartyLoginAvailability()
    updateLoginEnabled()
}
