package com.bean.client.data.remote.dto

/**
 * Carries both msg and message, and any field may be null.
 */
data class NotificationsUnreadCountResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: NotificationsUnreadCountEntityDto?,
)

data class NotificationsUnreadCountEntityDto(
    val unreadCount: Int?,
)
