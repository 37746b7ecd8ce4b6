package com.bean.client.data.remote.dto

/**
 * Carries both msg and message, and any field may be null.
 */
data class NotificationsPageResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: NotificationsPageEntityDto?,
)

data class NotificationsPageEntityDto(
    val pageNum: Int?,
    val pageSize: Int?,
    val total: Int?,
    val items: List<NotificationItemDto>?,
)
