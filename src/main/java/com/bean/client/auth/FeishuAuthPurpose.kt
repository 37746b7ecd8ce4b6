/*
 * Names the four purposes a Feishu authorization is requested for.
 */
package com.bean.client.auth

/**
 * 飞书登录 / 绑定的业务语义。
 */
enum class FeishuAuthPurpose {
    LOGIN,
    BIND,
    REBIND,
    ACCOUNT_CANCEL,
}
