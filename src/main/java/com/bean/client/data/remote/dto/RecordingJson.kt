/*
 * Turns loosely shaped recording JSON into typed values. Session types are mapped element by
 * element, record ids are looked up inside nested objects, and a conflict is recognised from a 409
 * code or an "already exists" message.
 */
package com.bean.client.data.remote.dto

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.toSessionTypeEntityDto(): SessionTypeEntityDto {
    // Accept both camelCase and snake_case keys
    val typeName = optString("typeName").ifEmpty { optString("type_name") }
    val typeCode = optString("typeCode").ifEmpty { optString("type_code") }
    // If both spellings are missing the fields are empty strings, and a missing id becomes 0.
    return SessionTypeEntityDto(
        optInt("id", 0),
        typeName,
        typeCode,
        optString("description")
    )
}

fun JSONArray.toSessionTypeEntityDtoList(): List<SessionTypeEntityDto> {
    return buildList {
        for (index in 0 until length()) {
            // Elements that are not objects are skipped, so the list can be shorter than the
            // array.
            optJSONObject(index)?.let { add(it.toSessionTypeEntityDto()) }
        }
    }
}

fun JSONObject.extractNestedRecordId(): String? {
    val nestedObjects = listOf(
        optJSONObject("data"),
        optJSONObject("entity")
    )
    // "data" is checked before "entity"; an id that is blank after trimming is skipped.
    nestedObjects.forEach { nested ->
        val key = nested?.optString("recordId")?.trim()
        if (!key.isNullOrEmpty()) return key
    }
    return null
}

fun JSONObject.isRecordingConflictResponse(): Boolean {
    val rawCode = opt("code")
    // A numeric code such as 409.0 becomes "409", so it matches the string check below.
    val code = if (rawCode is Number) {
        rawCode.toInt().toString()
    } else {
        rawCode?.toString()?.trim() ?: ""
    }
    if (code == "409") return true
    val text = optString("msg", "")
    return text.contains("already exists", ignoreCase = true) || text.contains("已存在")
}

fun BizEnvelope<*>.isRecordingConflictResponse(): Boolean {
    if ((code?.trim() ?: "") == "409") return true
    val text = buildString {
        append(msg.orEmpty())
        // Here isBlank applies to the builder, so message is used only when msg is blank.
        if (isBlank()) {
            append(message.orEmpty())
        }
    }
    return text.contains("already exists", ignoreCase = true) || text.contains("已存在")
}
