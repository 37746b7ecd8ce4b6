package com.bean.client.account.ui

/**
 * 控制登录成功后的继续动作。
 */
data class LoginCompletionPolicy(
    val forceMain: Boolean = false,
    val skipPhoneBindPrompt: Boolean = false,
)
