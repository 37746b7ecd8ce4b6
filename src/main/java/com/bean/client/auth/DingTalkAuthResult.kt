/*
 * Models a DingTalk login outcome: a code with its state, a failure with optional code, or
 * cancellation.
 */
package com.bean.client.auth

sealed interface DingTalkAuthResult {
    data class Success(
        val code: String,
        val state: String,
    ) : DingTalkAuthResult

    data class Failure(
        val message: String,
        val errorCode: Int? = null,
    ) : DingTalkAuthResult

    data object Cancelled : DingTalkAuthResult
}
