/*
 * Shows each direct-login device-switch prompt in MainActivity as it arrives.
 */
package com.bean.client

internal suspend fun MainActivity.observeDirectLoginDeviceSwitchPrompts() {
    directLoginViewModel.deviceSwitchPrompts.collect { prompt ->
        showDirectLoginDeviceSwitchPrompt(prompt)
    }
}
