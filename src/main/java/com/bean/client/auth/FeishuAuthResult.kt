/*
 * A Feishu callback ends as success carrying a code, user cancellation, or failure with a message.
 */
package com.bean.client.auth

/**
 * 飞书 OAuth 回调结果。
 */
sealed interface FeishuAuthResult {
    data class Success(val code: String) : FeishuAuthResult

    data object Cancelled : FeishuAuthResult

    data class Failure(
        val message: String,
        val errorCode: Int? = null,
    ) : FeishuAuthResult
}
