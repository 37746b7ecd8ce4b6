/*
 * Asks the auth API to clear a device's anonymous session after ensureAnonymousClearToken,
 * returning the response only when accepted.
 */
package com.bean.client.monkey

import com.bean.client.data.remote.dto.AnonymousSessionClearRequestDto
import com.bean.client.data.remote.dto.SimpleBizResponse

internal suspend fun MonkeyControlActivity.requestAnonymousSessionClear(deviceId: String): SimpleBizResponse {
    ensureAnonymousClearToken(deviceId)
    val response = authApi.clearAnonymousSession(AnonymousSessionClearRequestDto(deviceId))
    // Accepted means success is true or code is "10000" or "200"; otherwise the first non-null
    // message, msg or code becomes the exception text.
    val ok = response.success == true || response.code == "10000" || response.code == "200"
    if (!ok) {
        throw IllegalStateException(response.message ?: response.msg ?: response.code ?: "clear rejected")
    }
    return response
}
