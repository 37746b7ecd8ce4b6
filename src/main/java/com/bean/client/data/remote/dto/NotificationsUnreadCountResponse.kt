package com.bean.client.data.remote.dto

/**
 * Same envelope shape as the clear response, wrapping the unread count.
 */
data class NotificationsUnreadCountResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: Entity?,
) {
    data class Entity(
        val unreadCount: Int?,
    )
}
