/*
 * Maps voice login signals to a main-shell action: blocked entry opens login only when login is
 * required and shows a message otherwise.
 */
package com.bean.client.ui.main

internal object MainShellLoginNavigationPolicy {
    fun forVoiceEntryBlocked(loginRequired: Boolean): MainShellLoginNavigationAction {
        return if (loginRequired) {
            MainShellLoginNavigationAction.OPEN_LOGIN
        } else {
            MainShellLoginNavigationAction.SHOW_MESSAGE
        }
    }

    /**
     * The explicit login-required signal always opens login.
     */
    fun forVoiceLoginRequiredSignal(): MainShellLoginNavigationAction = MainShellLoginNavigationAction.OPEN_LOGIN
}
