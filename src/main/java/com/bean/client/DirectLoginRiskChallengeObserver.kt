/*
 * Shows each direct-login risk-challenge prompt in MainActivity as it arrives.
 */
package com.bean.client

internal suspend fun MainActivity.observeDirectLoginRiskChallengePrompts() {
    directLoginViewModel.riskChallengePrompts.collect { prompt ->
        showDirectLoginRiskChallengePrompt(prompt)
    }
}
