/*
 * Holds the prompt text, whether binding is mandatory, and the navigation target for afterwards.
 */
package com.bean.client.account.ui

data class LoginPhoneBindPrompt(
    val mandatory: Boolean,
    val message: String,
    val nextNav: LoginNavEvent,
)
