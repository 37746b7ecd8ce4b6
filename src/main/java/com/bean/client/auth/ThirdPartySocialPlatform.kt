/*
 * The three social platforms whose apps the device check looks for.
 */
package com.bean.client.auth

/**
 * 第三方社交平台。
 */
enum class ThirdPartySocialPlatform {
    WECHAT,
    FEISHU,
    DINGTALK,
}
