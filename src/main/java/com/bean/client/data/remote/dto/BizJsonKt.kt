/*
 * Success check for raw JSONObject responses.
 */
@file:JvmName("BizJsonKt")

package com.bean.client.data.remote.dto

import org.json.JSONObject

/**
 * Only code 10000 counts, as a number or a trimmed string; a missing code, "200" or a success flag
 * do not.
 */
fun JSONObject.isBizSuccess(): Boolean =
    when {
        !has("code") -> false
        opt("code") is Number -> (opt("code") as Number).toInt() == 10000
        opt("code") is String -> (opt("code") as String).trim() == "10000"
        else -> false
    }
