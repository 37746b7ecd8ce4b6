/*
 * Declares the notification endpoints as suspend Retrofit calls: a paged list, a single detail,
 * marking as read, the unread count and clearing. POST bodies and responses are DTOs encoded and
 * decoded by the converters of the Retrofit the call runs on. The detail call passes its id as a
 * query parameter; the count and clear calls take no input.
 */
package com.bean.client.data.remote

import com.bean.client.data.remote.dto.NotificationClearResponse
import com.bean.client.data.remote.dto.NotificationDetailResponse
import com.bean.client.data.remote.dto.NotificationMarkReadRequestDto
import com.bean.client.data.remote.dto.NotificationMarkReadResponse
import com.bean.client.data.remote.dto.NotificationsPageRequestDto
import com.bean.client.data.remote.dto.NotificationsPageResponse
import com.bean.client.data.remote.dto.NotificationsUnreadCountResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface NotificationApiService {
    /**
     * Paging and filter options travel in the JSON body rather than in the query string.
     */
    @POST("api/app/notifications/page")
    suspend fun notificationsPage(
        @Body body: NotificationsPageRequestDto
    ): NotificationsPageResponse

    @GET("api/app/notifications/detail")
    suspend fun notificationDetail(
        @Query("notificationId") notificationId: String
    ): NotificationDetailResponse

    @POST("api/app/notifications/read")
    suspend fun notificationRead(
        @Body body: NotificationMarkReadRequestDto
    ): NotificationMarkReadResponse

    @GET("api/app/notifications/unread-count")
    suspend fun notificationsUnreadCount(): NotificationsUnreadCountResponse

    /**
     * Sent with no request body; it is a POST only because of the annotation.
     */
    @POST("api/app/notifications/clear")
    suspend fun notificationClear(): NotificationClearResponse
}
