/*
 * Raw WeChat callback fields; state matches a response to its pending request.
 */
package com.bean.client.auth

data class WeChatAuthResponse(
    val code: String?,
    val state: String?,
    val errCode: Int,
    val errStr: String?,
)
