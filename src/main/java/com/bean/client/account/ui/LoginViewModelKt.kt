/*
 * Login-completion helpers: a preset policy that forces the main screen and skips phone binding,
 * plus a check that decides whether to prompt for phone binding.
 */
package com.bean.client.account.ui

import com.bean.client.data.remote.dto.LoginEntity

val DIRECT_OAUTH_LOGIN_POLICY = LoginCompletionPolicy(
    forceMain = true,
    skipPhoneBindPrompt = true,
)

fun resolveLoginNav(
    policy: LoginCompletionPolicy,
    newlyRegistered: Boolean,
    profileOk: Boolean,
): LoginNavEvent =
    LoginNavEvent.Main

fun shouldPromptForPhoneBind(
    loginData: LoginEntity?,
    policy: LoginCompletionPolicy,
): Boolean {
    if (policy.skipPhoneBindPrompt) {
        return false
    }
    // A null loginData yields false, since neither flag can then equal true.
    return loginData?.needBindPhone == true || loginData?.mandatoryPhoneBind == true
}
