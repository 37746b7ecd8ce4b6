/*
 * Turns a one-key login result into the login screen's next action. Success gives null, meaning no
 * exit action. SwitchToSms and OAuthRequested always go to the SMS form, and a cancel dismisses
 * login. Failures go to SMS only when they look like a proxy network failure, and to one-key
 * restore otherwise.
 */
package com.bean.client.account.ui

import com.bean.client.account.aliyun.AliyunOneKeyLoginResult

object LoginOneKeyResultPolicy {
    fun exitActionFor(result: AliyunOneKeyLoginResult): LoginOneKeyExitAction? =
        when (result) {
            is AliyunOneKeyLoginResult.Success -> null
            AliyunOneKeyLoginResult.SwitchToSms,
            is AliyunOneKeyLoginResult.OAuthRequested,
            -> LoginOneKeyExitAction.SHOW_SMS
            is AliyunOneKeyLoginResult.Failure ->
                if (isProxyNetworkFailure(result.code, result.message)) {
                    LoginOneKeyExitAction.SHOW_SMS
                } else {
                    // Any other failure, including one with a null code, restores one-key.
                    LoginOneKeyExitAction.RESTORE_ONE_KEY
                }
            AliyunOneKeyLoginResult.Cancelled -> LoginOneKeyExitAction.DISMISS_LOGIN
        }

    /**
     * True only for code 600005 whose message contains "proxy" in any case or the literal 代理. For
     * example, 600005 with "Proxy refused" gives true, while a null code gives false.
     */
    fun isProxyNetworkFailure(code: String?, message: String): Boolean =
        code == "600005" && (message.contains("proxy", ignoreCase = true) || message.contains("代理"))
}
