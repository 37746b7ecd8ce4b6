/*
 * Maps direct-login navigation events to screens, with Onboarding going to onboarding and Main to
 * the main screen, suspending while it collects.
 */
package com.bean.client

import com.bean.client.account.ui.LoginNavEvent

internal suspend fun MainActivity.observeDirectLoginNavEvents() {
    directLoginViewModel.navEvents.collect { event ->
        when (event) {
            LoginNavEvent.Onboarding -> navigateDirectLoginToOnboarding()
            LoginNavEvent.Main -> navigateLoginToMain()
        }
    }
}
