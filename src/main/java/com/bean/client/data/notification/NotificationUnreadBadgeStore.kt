package com.bean.client.data.notification

import com.bean.client.data.remote.NotificationApiService
import com.bean.client.data.session.SessionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The notification badge: the server's unread count less the count the user had already seen when
 * they last opened the notification center (the viewed baseline).
 */
class NotificationUnreadBadgeStore(
    private val notificationApi: NotificationApiService,
    private val sessionRepository: SessionRepository,
    private val persistence: NotificationUnreadBadgePersistence? = null,
) {
    private val mutex = Mutex()
    private var rawUnreadCount = 0
    private var viewedBaseline: Int? = null
    private val _visibleUnreadCount = MutableStateFlow(0)
    val visibleUnreadCount: StateFlow<Int> = _visibleUnreadCount.asStateFlow()

    val currentVisibleUnreadCount: Int
        get() = _visibleUnreadCount.value

    /** Reads the unread count from the server; a failed request keeps the current badge. */
    suspend fun refresh() = mutex.withLock {
        if (!sessionRepository.hasStoredToken()) {
            clearVisibleUnread()
            return@withLock
        }
        val response = runCatching { notificationApi.notificationsUnreadCount() }.getOrNull()
        val raw = response?.entity?.unreadCount?.coerceAtLeast(0) ?: return@withLock
        rawUnreadCount = raw
        // Notifications read elsewhere lower the raw count; the baseline follows it down.
        val baseline = (viewedBaseline ?: persistence?.loadViewedRawUnreadBaseline() ?: 0).coerceAtMost(raw)
        viewedBaseline = baseline
        _visibleUnreadCount.value = raw - baseline
    }

    /** The user has seen the notification center: everything unread so far stops counting. */
    suspend fun markViewed() = mutex.withLock {
        viewedBaseline = rawUnreadCount
        persistence?.saveViewedRawUnreadBaseline(rawUnreadCount)
        _visibleUnreadCount.value = 0
    }

    fun clearVisibleUnread() {
        _visibleUnreadCount.value = 0
    }
}
