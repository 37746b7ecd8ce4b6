package com.bean.client.data.remote.dto

/**
 * Carries both msg and message, and any field may be null.
 */
data class NotificationMarkReadResponse(
    val code: String?,
    val msg: String?,
    val message: String?,
    val success: Boolean?,
)
