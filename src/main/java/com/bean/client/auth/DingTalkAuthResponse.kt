package com.bean.client.auth

/**
 * 钉钉授权回包在 Bean 内部流转的轻量模型。
 */
data class DingTalkAuthResponse(
    val code: String?,
    val state: String?,
    val transaction: String?,
    val errCode: Int,
    val errStr: String?
)
