/*
 * Marks a tapped push notification as read on the server without blocking the caller. markIfNeeded
 * drops blank ids, then on an IO coroutine pulls dependencies through
 * PushNotificationReadEntryPoint and returns early when no token is stored. A login-required code
 * clears the session, an accepted response refreshes the unread badge, and rejections or thrown
 * errors are only logged.
 */
package com.bean.client.push

import android.content.Context
import com.bean.client.data.remote.AuthFailureDetector
import com.bean.client.data.remote.dto.NotificationMarkReadRequestDto
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object PushNotificationReadMarker {
    private const val TAG = "PushNotificationRead"
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later calls; the scope
     * is never cancelled.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun markIfNeeded(context: Context, notificationId: String) {
        val cleanId = notificationId.trim()
        if (cleanId.isEmpty()) return
        // Only the application context is captured, so the coroutine does not hold onto the
        // caller's context.
        val appContext = context.applicationContext
        scope.launch {
            val entryPoint = EntryPointAccessors.fromApplication(
                appContext,
                PushNotificationReadEntryPoint::class.java,
            )
            val sessionRepository = entryPoint.sessionRepository()
            if (!sessionRepository.hasStoredToken()) return@launch
            runCatching {
                entryPoint.notificationApi().notificationRead(
                    NotificationMarkReadRequestDto(cleanId),
                )
            }.onSuccess { response ->
                if (AuthFailureDetector.isLoginRequiredCode(response.code)) {
                    sessionRepository.clearSession(
                        caller = "push_notification_read_${response.code.orEmpty()}",
                    )
                    return@onSuccess
                }
                // A response counts as accepted when either the code is "10000" or success is
                // true; only both failing is logged as a rejection.
                if (response.code != "10000" && response.success != true) {
                    PushDiagnostics.w(
                        TAG,
                        "event=push_notification_mark_read_rejected notificationId=" +
                            "${PushDiagnostics.shortId(cleanId)} code=${PushDiagnostics.sanitize(response.code)}",
                    )
                    return@onSuccess
                }
                // The badge refreshes only after the server accepts the read, so the count
                // reflects the change.
                entryPoint.notificationBadgeStore().refresh()
                PushDiagnostics.i(
                    TAG,
                    "event=push_notification_mark_read_success notificationId=${PushDiagnostics.shortId(cleanId)}",
                )
            }.onFailure { throwable ->
                PushDiagnostics.w(
                    TAG,
                    "event=push_notification_mark_read_failed notificationId=" +
                        "${PushDiagnostics.shortId(cleanId)} error=${PushDiagnostics.sanitize(throwable.message)}",
                )
            }
        }
    }

}
