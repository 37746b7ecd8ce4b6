/*
 * Names the three social login entries: WeChat, Feishu and DingTalk.
 */
package com.bean.client.account.ui

enum class LoginSocialEntry {
    WECHAT,
    FEISHU,
    DINGTALK
}
