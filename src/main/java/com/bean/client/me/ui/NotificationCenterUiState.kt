package com.bean.client.me.ui

import com.bean.client.data.remote.dto.NotificationItemDto

/**
 * loading starts true, so the first state shows the initial load before any items.
 */
data class NotificationCenterUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val loadingMore: Boolean = false,
    val clearing: Boolean = false,
    val endReached: Boolean = false,
    val items: List<NotificationItemDto> = emptyList(),
    val unreadCount: Int = 0,
    val errorMessage: String? = null,
)
