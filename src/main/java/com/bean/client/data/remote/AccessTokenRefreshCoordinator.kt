package com.bean.client.data.remote

import android.content.Context
import android.util.Log

import com.bean.client.data.session.SessionRepository

import java.util.UUID
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.runBlocking

import okhttp3.HttpUrl

/**
 * Single-flight token refresh: concurrent callers share one running refresh and receive its
 * result.
 */
object AccessTokenRefreshCoordinator {

    /**
     * The refresh currently running, or null when none is.
     */
    private val inFlight = AtomicReference<FutureTask<AccessTokenRefreshResult>?>(null)

    fun refreshBlocking(
        context: Context,
        requestUrl: HttpUrl,
        observedAccessToken: String,
        trigger: String,
    ): AccessTokenRefreshResult {
        // Loops only when another thread wins the compareAndSet race; the next pass then joins
        // that thread's task.
        while (true) {
            val existing = inFlight.get()
            if (existing != null) {
                // Joins the running refresh; this caller's observedAccessToken and trigger go
                // unused.
                return await(existing)
            }
            val applicationContext = context.applicationContext
            val task = FutureTask {
                executeRefresh(applicationContext, requestUrl, observedAccessToken, trigger)
            }
            if (!inFlight.compareAndSet(null, task)) {
                continue
            }
            // Runs on the calling thread; other callers block in await until it completes.
            task.run()
            return try {
                await(task)
            } finally {
                // Clears only if the slot still holds this task, so a newer refresh is never
                // dropped.
                inFlight.compareAndSet(task, null)
            }
        }
    }

    private fun executeRefresh(
        context: Context,
        requestUrl: HttpUrl,
        observedAccessToken: String,
        trigger: String,
    ): AccessTokenRefreshResult {
        val repository = SessionRepository(context)
        val credentials = runBlocking { repository.currentCredentials() }
            ?: return AccessTokenRefreshResult.NotAvailable
        // The stored token already differs from the one the caller saw, so it is returned without
        // a network call.
        if (credentials.accessToken != observedAccessToken) {
            return AccessTokenRefreshResult.Success(credentials.accessToken)
        }
        val refreshToken = credentials.refreshToken?.trim().orEmpty()
        if (refreshToken.isEmpty()) {
            return AccessTokenRefreshResult.NotAvailable
        }
        // An expired refresh session revokes the session without contacting the server.
        if (AccessTokenRefreshPolicy.isRefreshSessionExpired(credentials, System.currentTimeMillis())) {
            val terminal = AccessTokenRefreshResult.Terminal("AUTH_4013", null)
            notifyTerminal(context, terminal, requestUrl)
            return terminal
        }

        // 刷新请求 ID 由会话仓库保存；服务端拒绝刷新时清除。
        val pendingRequestId = runBlocking {
            // Only a Rejected response clears this ID here; after a network failure it stays
            // stored for the next attempt.
            repository.obtainPendingRefreshRequestId { UUID.randomUUID().toString() }
        }
        val clientContext = ClientContextProvider(context).newNetworkRequestContext(pendingRequestId)
        Log.i(TAG, "event=token_refresh_start trigger=$trigger")
        return when (val result = AccessTokenRefreshHttpClient.refresh(requestUrl, refreshToken, clientContext)) {
            is RefreshHttpResult.Success -> {
                // Replacement is conditional on expectedRefreshToken, so tokens changed
                // concurrently are not overwritten.
                val replaced = runBlocking {
                    repository.replaceSessionTokens(
                        expectedRefreshToken = refreshToken,
                        accessToken = result.accessToken,
                        expiresInSeconds = result.expiresInSeconds,
                        refreshToken = result.refreshToken,
                        refreshExpiresInSeconds = result.refreshExpiresInSeconds,
                    )
                }
                if (replaced) {
                    Log.i(TAG, "event=token_refresh_success trigger=$trigger")
                    AccessTokenRefreshResult.Success(result.accessToken)
                } else {
                    // If replacement was refused but another refresh already stored a new access
                    // token, return that token as success.
                    val latest = runBlocking { repository.currentCredentials() }
                    if (latest != null && latest.accessToken != observedAccessToken) {
                        AccessTokenRefreshResult.Success(latest.accessToken)
                    } else {
                        AccessTokenRefreshResult.Rejected("LOCAL_TOKEN_REPLACE_REJECTED", null)
                    }
                }
            }
            is RefreshHttpResult.NetworkFailure -> {
                Log.w(TAG, "event=token_refresh_network_failed trigger=$trigger")
                AccessTokenRefreshResult.NetworkFailure(result.message)
            }
            is RefreshHttpResult.Rejected -> {
                runBlocking {
                    repository.clearPendingRefreshRequestId(pendingRequestId)
                }
                Log.w(TAG, "event=token_refresh_rejected trigger=$trigger code=${result.code.orEmpty().ifBlank { "-" }}")
                AccessTokenRefreshResult.Rejected(result.code, result.message)
            }
            is RefreshHttpResult.Terminal -> {
                val terminal = AccessTokenRefreshResult.Terminal(result.code, result.message)
                notifyTerminal(context, terminal, requestUrl)
                terminal
            }
        }
    }

    private fun notifyTerminal(
        context: Context,
        result: AccessTokenRefreshResult.Terminal,
        requestUrl: HttpUrl,
    ) {
        Log.w(TAG, "event=token_refresh_terminal code=${result.code}")
        AuthSessionRevocationNotifier.revokeOnce(
            context = context,
            code = result.code,
            message = result.message,
            path = requestUrl.refreshUrl().encodedPath,
        )
    }

    /**
     * Exceptions from the task become NetworkFailure and are never rethrown.
     */
    private fun await(task: FutureTask<AccessTokenRefreshResult>): AccessTokenRefreshResult {
        return try {
            task.get()
        } catch (error: InterruptedException) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt()
            AccessTokenRefreshResult.NetworkFailure(error.message)
        } catch (error: Throwable) {
            AccessTokenRefreshResult.NetworkFailure(error.cause?.message ?: error.message)
        }
    }

    private const val TAG = "TokenRefresh"
}
