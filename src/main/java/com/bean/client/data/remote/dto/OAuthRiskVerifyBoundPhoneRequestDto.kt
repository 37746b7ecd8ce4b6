package com.bean.client.data.remote.dto

// 第三方风控后通过已绑定手机号短信验证的请求。
data class OAuthRiskVerifyBoundPhoneRequestDto(
    val challengeToken: String,
    val smsCode: String,
)
