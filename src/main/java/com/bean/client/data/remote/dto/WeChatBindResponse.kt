/*
 * Wraps a WeChat bind result with a status code, messages, a success flag and the entity.
 */
package com.bean.client.data.remote.dto

data class WeChatBindResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: WeChatBindEntityDto?
)
