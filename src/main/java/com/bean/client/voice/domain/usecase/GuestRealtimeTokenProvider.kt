/*
 * Declares the guest token contract, which returns a Result with no value, and the rule for when a
 * temporary guest token must be fetched.
 */
package com.bean.client.voice.domain.usecase

interface GuestRealtimeTokenProvider {
    suspend fun ensureToken(
        deviceId: String,
        appVersion: String
    ): Result<Unit>
}

internal fun shouldRequestGuestTemporaryToken(
    hasStoredLoginSession: Boolean,
    processToken: String?
): Boolean {
    // This two-argument form treats the temporary session as absent, so only the login flag and
    // the process token decide.
    return shouldRequestGuestTemporaryToken(
        hasStoredLoginSession = hasStoredLoginSession,
        hasStoredTemporarySession = false,
        processToken = processToken
    )
}

internal fun shouldRequestGuestTemporaryToken(
    hasStoredLoginSession: Boolean,
    hasStoredTemporarySession: Boolean,
    processToken: String?
): Boolean {
    return !hasStoredLoginSession && !hasStoredTemporarySession &&
        processToken.isNullOrBlank()
}
