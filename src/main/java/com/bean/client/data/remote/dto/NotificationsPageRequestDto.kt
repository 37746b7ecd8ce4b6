/*
 * Request body asking for one page of notifications at a given size.
 */
package com.bean.client.data.remote.dto

data class NotificationsPageRequestDto(
    val page: Int,
    val pageSize: Int,
)
