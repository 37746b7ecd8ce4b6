/*
 * Hands a phone-bind prompt to the fragment, which shows it.
 */
package com.bean.client.account.ui

internal suspend fun LoginFragment.handlePhoneBindPrompt(prompt: LoginPhoneBindPrompt) {
    showPhoneBindPrompt(prompt)
}
