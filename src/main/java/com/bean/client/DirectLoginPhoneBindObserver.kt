/*
 * Shows each direct-login phone-bind prompt in MainActivity as it arrives.
 */
package com.bean.client

internal suspend fun MainActivity.observeDirectLoginPhoneBindPrompts() {
    directLoginViewModel.phoneBindPrompts.collect { prompt ->
        showDirectLoginPhoneBindPrompt(prompt)
    }
}
