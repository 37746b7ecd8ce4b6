/*
 * Ends the local session once after the server revokes auth. The first revokeOnce call clears
 * stored session data and publishes a login-required event. Later calls return false until
 * resetForNewSession rearms the flag.
 */
package com.bean.client.data.remote

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

import com.bean.client.data.session.SessionRepository

import kotlinx.coroutines.runBlocking

object AuthSessionRevocationNotifier {
    private const val DEVICE_SWITCHED_DEFAULT_MESSAGE = "账号已在另一台手机登录。如非本人操作，请重新登录并检查账号安全。"
    private val notified = AtomicBoolean(false)

    fun resetForNewSession() {
        notified.set(false)
    }

    fun revokeOnce(
        context: Context,
        code: String,
        message: String?,
        path: String,
    ): Boolean {
        // compareAndSet lets exactly one concurrent caller past this point.
        if (!notified.compareAndSet(false, true)) {
            return false
        }
        val normalizedCode = code.trim().ifBlank { "99901" }

        // Blocks the caller until the session is cleared, so the event is emitted only afterwards.
        runBlocking {
            SessionRepository(context.applicationContext).clearSession("auth_revoked_$normalizedCode")
        }
        // Only AUTH_4014 carries a message, falling back to the built-in text when the server's is
        // blank; a blank code becomes 99901, which carries none.
        val eventMessage =
            when (normalizedCode) {
                "AUTH_4014" -> message?.trim()?.takeIf { it.isNotBlank() }
                    ?: DEVICE_SWITCHED_DEFAULT_MESSAGE
                else -> null
            }
        AuthRequiredEventBus.emit(
            code = normalizedCode,
            path = path,
            message = eventMessage,
        )
        return true
    }
}
