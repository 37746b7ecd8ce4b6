package com.bean.client.data.remote.dto

/**
 * One page of the notification list; pageNum starts at 1, like the other page requests.
 */
data class NotificationsPageRequestDto(
    val pageNum: Int,
    val pageSize: Int,
)
