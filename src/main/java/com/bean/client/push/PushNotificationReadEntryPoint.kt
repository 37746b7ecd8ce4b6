/*
 * Hilt entry point on the singleton component that gives code without injection access to the
 * notification API, the session repository and the unread badge store.
 */
package com.bean.client.push

import com.bean.client.data.notification.NotificationUnreadBadgeStore
import com.bean.client.data.remote.NotificationApiService
import com.bean.client.data.session.SessionRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface PushNotificationReadEntryPoint {
    fun notificationApi(): NotificationApiService

    fun sessionRepository(): SessionRepository

    fun notificationBadgeStore(): NotificationUnreadBadgeStore
}
