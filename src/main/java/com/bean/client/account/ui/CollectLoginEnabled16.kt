/*
 * Reacts to a login-enabled emission by recomputing the fragment's login-enabled state through
 * updateLoginEnabled.
 */
package com.bean.client.account.ui

internal suspend fun LoginFragment.collectLoginEnabled16(enabled: Boolean) {
    updateLoginEnabled()
}
