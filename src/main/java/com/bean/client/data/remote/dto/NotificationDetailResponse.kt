/*
 * Reply envelope holding one notification as its entity, or null when absent.
 */
package com.bean.client.data.remote.dto

data class NotificationDetailResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
    val entity: NotificationItemDto?,
)
