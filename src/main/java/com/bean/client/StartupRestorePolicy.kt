/*
 * Restores guest home only with consent accepted, no stored login session, and login as the
 * restored destination.
 */
package com.bean.client

internal object StartupRestorePolicy {
    fun shouldRestoreGuestHome(
        consentAccepted: Boolean,
        hasStoredLoginSession: Boolean,
        restoredDestinationIsLogin: Boolean,
    ): Boolean = consentAccepted && !hasStoredLoginSession && restoredDestinationIsLogin
}
