/*
 * Lists the outcomes a one-key login can resume with. These are a token with an optional carrier
 * and trace ID, an OAuth request for a platform, a cancel, a switch to SMS, or a failure that
 * defaults to recoverable with no code.
 */
package com.bean.client.account.aliyun

sealed interface AliyunOneKeyLoginResult {
    data class Success(
        val token: String,
        val carrier: String?,
        val traceId: String?,
    ) : AliyunOneKeyLoginResult

    data class OAuthRequested(
        val platform: String,
    ) : AliyunOneKeyLoginResult

    data object Cancelled : AliyunOneKeyLoginResult
    data object SwitchToSms : AliyunOneKeyLoginResult

    data class Failure(
        val message: String,
        val code: String? = null,
        val recoverable: Boolean = true,
    ) : AliyunOneKeyLoginResult
}
