package com.bean.client.data.session

import androidx.datastore.preferences.core.MutablePreferences
import com.bean.client.data.session.SessionRepository.Keys

/**
 * Persists the access token (and its expiry) together with either a refresh token + expiry or,
 * when [normalizedRefreshToken] is `null`, removes any stored refresh token. Also stores the
 * sanitized login snapshot, clears the pending refresh-request id, and removes any temporary token.
 */
internal class SessionSaver(
    private val repository: SessionRepository,
    private val normalizedAccessToken: String,
    private val expiresInSeconds: Long?,
    private val nowEpochMs: Long,
    private val normalizedRefreshToken: String?,
    private val refreshExpiresInSeconds: Long?,
    private val loginSnapshotJson: String,
) : suspend (MutablePreferences) -> Unit {

    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[Keys.ACCESS_TOKEN] = normalizedAccessToken
        repository.writeExpiry(preferences, Keys.ACCESS_TOKEN_EXPIRES_AT_MS, expiresInSeconds, normalizedAccessToken, nowEpochMs)
        // A null refresh token also drops its expiry, so no stale expiry outlives the token it
        // described.
        if (normalizedRefreshToken != null) {
            preferences[Keys.REFRESH_TOKEN] = normalizedRefreshToken
            repository.writeExpiry(preferences, Keys.REFRESH_TOKEN_EXPIRES_AT_MS, refreshExpiresInSeconds, normalizedRefreshToken, nowEpochMs)
        } else {
            preferences.remove(Keys.REFRESH_TOKEN)
            preferences.remove(Keys.REFRESH_TOKEN_EXPIRES_AT_MS)
        }
        // Only the output of sanitizedLoginSnapshot is stored; the raw JSON is never written here.
        preferences[Keys.LOGIN_SNAPSHOT_JSON] = repository.sanitizedLoginSnapshot(loginSnapshotJson)
        preferences.remove(Keys.PENDING_REFRESH_REQUEST_ID)
        // A full save drops any temporary token, so it cannot linger beside the newly saved
        // session.
        preferences.remove(Keys.TEMPORARY_ACCESS_TOKEN)
    }
}
