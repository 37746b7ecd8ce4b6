/*
 * Immutable value pairing a login challenge token and message with optional current-device details
 * and two flags.
 */
package com.bean.client.account.ui

data class LoginDeviceSwitchPrompt(
    val loginChallengeToken: String,
    val message: String,
    val currentDeviceName: String?,
    val currentMaskedDeviceId: String?,
    val forceMain: Boolean,
    val skipPhoneBindPrompt: Boolean = false,
)
