/*
 * Holds stateless rules for the token lifecycle. They decide when to refresh ahead of expiry,
 * whether a stored refresh token can still be used, which responses trigger a refresh, and which
 * business codes end the session for good. Business codes are compared after trimming and
 * upper-casing. The refresh HTTP client consults isTerminalSessionCode and
 * isRetryableRefreshHttpStatus.
 */
package com.bean.client.data.remote

import com.bean.client.data.session.SessionCredentials

internal object AccessTokenRefreshPolicy {
    const val ACCESS_TOKEN_EXPIRED_CODE = "AUTH_4012"
    const val LOGIN_REQUIRED_CODE = "99901"
    /**
     * 24 hours, which is 86,400,000 ms.
     */
    const val PROACTIVE_REFRESH_THRESHOLD_MS = 24L * 60L * 60L * 1000L

    const val TOKEN_INVALID_CODE = "AUTH_4011"
    private const val LEGACY_LOGIN_REQUIRED_CODE = "AUTH_4010"
    const val DEVICE_SWITCHED_CODE = "AUTH_4014"
    const val REFRESH_SESSION_EXPIRED_CODE = "AUTH_4013"
    private const val HTTP_TOO_MANY_REQUESTS = 429
    private const val HTTP_UNAUTHORIZED = 401

    /**
     * Returns true only when the refresh token is usable and the access token expires within the
     * threshold. For example, an expiry 23 hours from now gives true, and a missing expiry gives
     * false.
     */
    fun shouldRefreshProactively(
        credentials: SessionCredentials?,
        nowEpochMs: Long,
        thresholdMs: Long = PROACTIVE_REFRESH_THRESHOLD_MS,
    ): Boolean {
        if (!hasUsableRefreshToken(credentials, nowEpochMs)) {
            return false
        }
        val expiresAt = credentials?.accessTokenExpiresAtEpochMs ?: return false
        return expiresAt - nowEpochMs <= thresholdMs
    }

    fun hasUsableRefreshToken(
        credentials: SessionCredentials?,
        nowEpochMs: Long,
    ): Boolean {
        // A blank or whitespace-only refresh token is unusable.
        if (credentials?.refreshToken?.trim().orEmpty().isEmpty()) {
            return false
        }
        val refreshExpiresAt = credentials?.refreshTokenExpiresAtEpochMs
        // A null expiry counts as non-expiring. An expiry equal to now counts as expired, which
        // matches the <= in isRefreshSessionExpired.
        return refreshExpiresAt == null || refreshExpiresAt > nowEpochMs
    }

    /**
     * Null credentials or an unknown expiry give false, so this is not simply the negation of
     * hasUsableRefreshToken.
     */
    fun isRefreshSessionExpired(
        credentials: SessionCredentials?,
        nowEpochMs: Long,
    ): Boolean = credentials?.refreshTokenExpiresAtEpochMs?.let { it <= nowEpochMs } ?: false

    fun shouldRefreshAfterResponse(httpStatus: Int, businessCode: String?): Boolean {
        val normalized = normalizedCode(businessCode)
        // These codes take precedence over a 401, so a 401 carrying AUTH_4011 does not trigger a
        // refresh.
        if (normalized in setOf(TOKEN_INVALID_CODE, REFRESH_SESSION_EXPIRED_CODE, DEVICE_SWITCHED_CODE)) {
            return false
        }
        return httpStatus == HTTP_UNAUTHORIZED || normalized == ACCESS_TOKEN_EXPIRED_CODE
    }

    fun isTerminalSessionCode(code: String?): Boolean =
        normalizedCode(code) in
            setOf(
                TOKEN_INVALID_CODE,
                REFRESH_SESSION_EXPIRED_CODE,
                DEVICE_SWITCHED_CODE,
                LOGIN_REQUIRED_CODE,
                LEGACY_LOGIN_REQUIRED_CODE,
            )

    /**
     * Trailing slashes are trimmed, and matching is by suffix, so any base prefix before "/app"
     * still matches.
     */
    fun isRefreshCriticalPath(encodedPath: String): Boolean {
        val path = encodedPath.trimEnd('/')
        return path.endsWith("/app/realtime-records/start") ||
            path.endsWith("/app/realtime-records/finish") ||
            path.endsWith("/app/realtime-records/recovery-segments") ||
            path.endsWith("/app/storage/audio/presign") ||
            path.endsWith("/app/records/complete")
    }

    /**
     * Null becomes an empty string, which matches none of the codes.
     */
    private fun normalizedCode(code: String?): String =
        code
            .orEmpty()
            .trim()
            .uppercase()

    /**
     * Only 429 and all 5xx statuses are retryable. Other 4xx statuses are not.
     */
    fun isRetryableRefreshHttpStatus(httpStatus: Int): Boolean =
        httpStatus == HTTP_TOO_MANY_REQUESTS || httpStatus in 500..599
}
