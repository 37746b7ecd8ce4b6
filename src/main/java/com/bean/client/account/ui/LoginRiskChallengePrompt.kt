/*
 * Carries one login risk challenge: its token, message, optional masked bound phone, hit factors
 * and two flags.
 */
package com.bean.client.account.ui

data class LoginRiskChallengePrompt(
    val challengeToken: String,
    val message: String,
    val maskedBoundPhone: String?,
    val hitFactors: List<String>,
    val forceMain: Boolean,
    val skipPhoneBindPrompt: Boolean = false
)
