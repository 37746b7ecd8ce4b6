/*
 * JSONObject helpers that add a key only when a value is present, trimming strings and skipping
 * blank ones, and skipping null objects.
 */
@file:JvmName("TracieLogClientKt")

package com.bean.client.monkey

import org.json.JSONObject

internal fun JSONObject.putIfNotBlank(name: String, value: String?): JSONObject {
    val text = value?.trim().orEmpty()
    if (text.isNotEmpty()) put(name, text)
    return this
}

internal fun JSONObject.putIfObject(name: String, value: JSONObject?): JSONObject {
    if (value != null) put(name, value)
    return this
}
