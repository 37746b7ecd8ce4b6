/*
 * Hands a risk-challenge prompt to the fragment, which shows it.
 */
package com.bean.client.account.ui

internal suspend fun LoginFragment.handleRiskChallengePrompt(prompt: LoginRiskChallengePrompt) {
    showRiskChallengePrompt(prompt)
}
