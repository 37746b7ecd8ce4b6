/*
 * Contract for starting WeChat authorization and suspending until its result arrives.
 */
package com.bean.client.auth

import android.app.Activity

/**
 * 发起微信授权并返回 [WeChatAuthResult]。
 */
interface WeChatAuthLauncher {
    suspend fun requestCode(activity: Activity, purpose: WeChatAuthPurpose): WeChatAuthResult
}
