/*
 * Gives the reason for a DingTalk authorization; its lowercase name is embedded in the state.
 */
package com.bean.client.auth

enum class DingTalkAuthPurpose {
    LOGIN,
    BIND,
    REBIND,
    ACCOUNT_CANCEL
}
