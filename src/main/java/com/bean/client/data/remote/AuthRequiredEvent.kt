/*
 * Carries one login-required notice: a unique id, code, request path and optional message.
 */
package com.bean.client.data.remote

data class AuthRequiredEvent(
    val id: Long,
    val code: String,
    val path: String,
    val message: String? = null,
)
