/*
 * Wraps the reply to a clear-favorites call and turns its payload, taken from entity or else data,
 * into a non-negative cleared count. A bare number is read directly and an object's clearedCount
 * field is used. Anything else counts as zero.
 */
package com.bean.client.data.remote.dto

import com.google.gson.JsonElement

data class FavoriteClearResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: JsonElement?,
    val data: JsonElement?,
) {
    fun clearResult(): FavoriteClearResultDto {
        // entity wins when both are present; data is only the fallback.
        val payload = entity ?: data
        val clearedCount = when {
            payload == null || payload.isJsonNull -> 0
            payload.isJsonPrimitive && payload.asJsonPrimitive.isNumber -> payload.asInt
            payload.isJsonObject -> {
                val countElement = payload.asJsonObject.get("clearedCount")
                if (countElement != null && countElement.isJsonPrimitive && countElement.asJsonPrimitive.isNumber) {
                    countElement.asInt
                } else {
                    0
                }
            }
            else -> 0
        }
        // Negative counts are floored, so -2 becomes 0.
        return FavoriteClearResultDto(
            clearedCount = clearedCount.coerceAtLeast(0),
        )
    }
}
