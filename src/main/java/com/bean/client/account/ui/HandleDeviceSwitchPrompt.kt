/*
 * Hands a device-switch prompt to the fragment, which shows it.
 */
package com.bean.client.account.ui

internal suspend fun LoginFragment.handleDeviceSwitchPrompt(prompt: LoginDeviceSwitchPrompt) {
    showDeviceSwitchPrompt(prompt)
}
