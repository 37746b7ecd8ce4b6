/*
 * Counts returned after clearing notifications; either may be null if the reply omits it.
 */
package com.bean.client.data.remote.dto

data class NotificationClearEntityDto(
    val clearedCount: Int?,
    val unreadCount: Int?,
)
