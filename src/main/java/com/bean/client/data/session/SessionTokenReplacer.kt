/*
 * Rewrites both tokens and their expiry timestamps in one preferences edit. The refresh token is
 * non-null here, so unlike SessionSaver there is no branch that removes it. The login snapshot and
 * temporary access token are left as stored.
 */
package com.bean.client.data.session

import androidx.datastore.preferences.core.MutablePreferences
import com.bean.client.data.session.SessionRepository.Keys

/**
 * Overwrites the access and refresh tokens (and their expiries) and clears the pending
 * refresh-request id. Leaves the login snapshot untouched.
 */
internal class SessionTokenReplacer(
    private val repository: SessionRepository,
    private val normalizedAccessToken: String,
    private val expiresInSeconds: Long?,
    private val nowEpochMs: Long,
    private val normalizedRefreshToken: String,
    private val refreshExpiresInSeconds: Long?,
) : suspend (MutablePreferences) -> Unit {

    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[Keys.ACCESS_TOKEN] = normalizedAccessToken
        // SessionRepository.writeExpiry derives the stored expiry from expiresInSeconds, the token
        // and nowEpochMs.
        repository.writeExpiry(preferences, Keys.ACCESS_TOKEN_EXPIRES_AT_MS, expiresInSeconds, normalizedAccessToken, nowEpochMs)
        preferences[Keys.REFRESH_TOKEN] = normalizedRefreshToken
        repository.writeExpiry(preferences, Keys.REFRESH_TOKEN_EXPIRES_AT_MS, refreshExpiresInSeconds, normalizedRefreshToken, nowEpochMs)
        // This drops the pending id whatever its value, unlike PendingRefreshRequestIdClearer,
        // which removes it only on a match.
        preferences.remove(Keys.PENDING_REFRESH_REQUEST_ID)
    }
}
