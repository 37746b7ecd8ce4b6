/*
 * Refreshes the access token ahead of expiry when the app returns to the foreground. It returns
 * early when no credentials are stored or when the refresh policy declines for the current time.
 * Otherwise it hands the observed token and the active environment's base URL to the refresh
 * coordinator.
 */
package com.bean.client.data.remote

import android.content.Context
import com.bean.client.data.session.SessionRepository
import okhttp3.HttpUrl.Companion.toHttpUrl

object AppAccessTokenRefresher {
    suspend fun refreshOnForeground(context: Context) {
        val appContext = context.applicationContext
        val credentials = SessionRepository(appContext).currentCredentials() ?: return
        if (!AccessTokenRefreshPolicy.shouldRefreshProactively(credentials, System.currentTimeMillis())) {
            return
        }
        AccessTokenRefreshCoordinator.refreshBlocking(
            context = appContext,
            requestUrl = EnvironmentRepository.getEnvironment(appContext).baseUrl.toHttpUrl(),
            observedAccessToken = credentials.accessToken,
            trigger = "app_foreground",
        )
    }
}
