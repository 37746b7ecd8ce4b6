/*
 * Authorization outcome: code and state on success, user cancellation, or a message with an
 * optional WeChat error code.
 */
package com.bean.client.auth

sealed interface WeChatAuthResult {
    data class Success(
        val code: String,
        val state: String,
    ) : WeChatAuthResult

    data object Cancelled : WeChatAuthResult

    data class Failure(
        val message: String,
        val errorCode: Int? = null,
    ) : WeChatAuthResult
}
