package com.bean.client.data.remote.dto

/**
 * Same envelope shape as the clear response; the entity is the notification as now read.
 */
data class NotificationMarkReadResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: NotificationItemDto?,
)
