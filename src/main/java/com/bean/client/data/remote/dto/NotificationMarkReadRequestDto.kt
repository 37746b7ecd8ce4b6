/*
 * Request body that names the one notification to mark as read.
 */
package com.bean.client.data.remote.dto

data class NotificationMarkReadRequestDto(
    val notificationId: String,
)
