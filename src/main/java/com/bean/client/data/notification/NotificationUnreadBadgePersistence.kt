package com.bean.client.data.notification

/**
 * 持久化的「已查看未读基线」。
 */
interface NotificationUnreadBadgePersistence {
    /**
     * A null result means no baseline is available.
     */
    suspend fun loadViewedRawUnreadBaseline(): Int?
    suspend fun saveViewedRawUnreadBaseline(rawUnreadCount: Int)
}
