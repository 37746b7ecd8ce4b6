package com.bean.client.data.remote.dto

/**
 * Same envelope shape as the clear response, wrapping one page of notifications.
 */
data class NotificationsPageResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: Page?,
) {
    data class Page(
        val pageNum: Int?,
        val pageSize: Int?,
        val total: Int?,
        val items: List<NotificationItemDto>?,
    )
}
