/*
 * Generic reply with a code, message text in msg or message, an optional success flag, and an
 * untyped JSON payload in entity or data.
 */
package com.bean.client.data.remote.dto

import com.google.gson.JsonElement

data class SimpleBizResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: JsonElement? = null,
    val data: JsonElement? = null
)
