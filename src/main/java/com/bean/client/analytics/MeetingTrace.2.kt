package com.bean.client.analytics

import org.json.JSONObject

internal fun JSONObject.optStringOrNull(name: String): String? {
    // A JSON null is caught here, before optString can turn it into text.
    if (!has(name) || isNull(name)) {
        return null
    }
    return optString(name).trim().takeIf { it.isNotEmpty() }
}

internal fun JSONObject.optLongOrNull(name: String): Long? {
    if (!has(name) || isNull(name)) {
        return null
    }
    // A value that is present but not numeric reads as 0, not null.
    return optLong(name)
}

internal fun JSONObject?.toMap(): Map<String, Any> {
    if (this == null) {
        return emptyMap()
    }
    val result = linkedMapOf<String, Any>()
    val iterator = keys()
    while (iterator.hasNext()) {
        val key = iterator.next()
        result[key] = opt(key)
    }
    return result
}
