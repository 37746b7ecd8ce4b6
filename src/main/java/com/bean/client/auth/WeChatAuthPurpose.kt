/*
 * Why WeChat authorization is requested; the lowercased name prefixes the state string.
 */
package com.bean.client.auth

enum class WeChatAuthPurpose {
    LOGIN,
    BIND,
    REBIND,
    ACCOUNT_CANCEL,
}
