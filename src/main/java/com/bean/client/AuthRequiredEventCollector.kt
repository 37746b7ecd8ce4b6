/*
 * Reacts to auth-required events from the bus: skipped events are only marked handled, while
 * others can show an error dialog, then clear the session and open login. Each path marks the
 * event handled.
 */
package com.bean.client

import com.bean.client.analytics.BeanAnalytics
import com.bean.client.data.remote.AuthRequiredEvent
import com.bean.client.data.remote.AuthRequiredEventBus
import com.bean.client.data.remote.BusinessErrorEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * 事件收集器：处理 AuthRequiredEventBus 事件，清除会话并跳转登录。
 */
internal class AuthRequiredEventCollector(private val activity: MainActivity) : FlowCollector<AuthRequiredEvent> {
    override suspend fun emit(value: AuthRequiredEvent) {
        if (!activity.shouldNavigateForAuthRequiredEvent(value)) {
            AuthRequiredEventBus.markHandled(value)
            return
        }
        // The dialog appears only for code AUTH_4014 with a non-blank message, so the user sees
        // the reason before logout.
        if (value.code == "AUTH_4014" && !value.message.isNullOrBlank()) {
            activity.showBusinessErrorDialog(
                BusinessErrorEvent(
                    id = value.id,
                    code = value.code,
                    message = value.message ?: "",
                    path = value.path
                )
            )
        }
        // The reason is the code with a prefix, so AUTH_4014 becomes "api_AUTH_4014". The
        // analytics user id is reset only when this returns true.
        val cleared = activity.sessionRepository.clearSession("api_${value.code}")
        if (cleared) {
            BeanAnalytics.clearUserId()
        }
        activity.navigateGlobalToLogin()
        AuthRequiredEventBus.markHandled(value)
    }
}
