/*
 * Decides whether a home refresh may start: never while one is in flight, always when forced or
 * when nothing has been refreshed yet, and otherwise only once at least 3000ms have passed.
 */
package com.bean.client.home.ui

internal object HomeRefreshPolicy {
    const val PROGRAMMATIC_REFRESH_INTERVAL_MS: Long = 3_000L

    fun shouldStartRefresh(
        nowElapsedMs: Long,
        lastRefreshElapsedMs: Long?,
        requestInFlight: Boolean,
        force: Boolean,
    ): Boolean {
        if (requestInFlight) return false
        if (force || lastRefreshElapsedMs == null) return true
        return nowElapsedMs - lastRefreshElapsedMs >= PROGRAMMATIC_REFRESH_INTERVAL_MS
    }
}
