/*
 * Pairs each OAuth platform with its API value and display label.
 */
package com.bean.client.me.ui

enum class OAuthPlatform(
    val apiValue: String,
    val displayName: String
) {
    WECHAT("WECHAT", "微信"),
    DINGTALK("DINGTALK", "钉钉"),
    FEISHU("FEISHU", "飞书")
}
