package com.bean.client.data.remote.dto

/** 我的 → 账户与安全 */
data class MineAccountSecurityDto(
    val phoneBound: Boolean? = null,
    /** 脱敏手机号 */
    val maskedPhone: String? = null,
    val wechatBound: Boolean? = null,
    val wechatDisplay: String? = null,
    val dingtalkBound: Boolean? = null,
    val dingtalkDisplay: String? = null,
    val feishuBound: Boolean? = null,
    val feishuDisplay: String? = null
)
