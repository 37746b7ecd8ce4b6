/*
 * Returns the trimmed gateway-header user id, or an empty string when it is null.
 */
package com.bean.client.monkey

internal suspend fun MonkeyControlActivity.resolveGatewayUid(): String {
    return sessionRepository.currentUserIdForGatewayHeader().orEmpty().trim()
}
