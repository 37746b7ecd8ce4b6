/*
 * Decides whether the voiceprint feature counts as enabled from server, profile and locally stored
 * values, and builds the preference keys used to store that choice. resolve returns the first
 * known answer in priority order. resolveForRefresh adds a persist flag to it, and
 * failedRefreshFallback reuses it with only the stored value when a session token exists.
 */
package com.bean.client.me.ui

internal object MeVoiceprintStatusDefaultPolicy {
    fun resolve(
        serverEnabled: Boolean?,
        serverStatus: String?,
        profileStatus: String?,
        hasVoiceprint: Boolean = false,
        stored: Boolean?,
    ): Boolean {
        // Priority is the explicit server flag, then server status, then profile status, then an
        // existing voiceprint, then the stored value, and true when all of these are unknown.
        serverEnabled?.let { return it }
        enabledFromStatus(serverStatus)?.let { return it }
        enabledFromStatus(profileStatus)?.let { return it }
        if (hasVoiceprint) return true
        return stored ?: true
    }

    fun resolveForRefresh(
        serverEnabled: Boolean?,
        serverStatus: String?,
        profileStatus: String?,
        hasVoiceprint: Boolean,
        stored: Boolean?,
        profileLoadSucceeded: Boolean,
    ): RefreshResolution {
        // A profile status alone does not trigger persisting unless the profile load succeeded,
        // and hasVoiceprint never does.
        return RefreshResolution(
            enabled = resolve(
                serverEnabled = serverEnabled,
                serverStatus = serverStatus,
                profileStatus = profileStatus,
                hasVoiceprint = hasVoiceprint,
                stored = stored,
            ),
            // Persist only when the server answered or the profile was actually loaded.
            shouldPersist = serverEnabled != null || enabledFromStatus(serverStatus) != null || profileLoadSucceeded,
        )
    }

    /**
     * uid wins over id, and whitespace-only values are ignored, so (" ", "42") gives "id:42" and
     * two blanks give null.
     */
    fun preferenceUserKey(uid: String?, id: String?): String? {
        val normalizedUid = uid?.trim()?.takeIf(String::isNotEmpty)
        if (normalizedUid != null) return "uid:$normalizedUid"
        return id?.trim()?.takeIf(String::isNotEmpty)?.let { "id:$it" }
    }

    fun gatewayPreferenceUserKey(userId: String?): String? {
        return userId?.trim()?.takeIf(String::isNotEmpty)?.let { "gateway:$it" }
    }

    fun failedRefreshFallback(
        sessionToken: String?,
        preferenceUserKey: String?,
        stored: Boolean?,
    ): FailedRefreshFallback? {
        // A missing or blank session token yields no fallback; otherwise enabled is the stored
        // value, or true when nothing is stored.
        val normalizedSessionToken = sessionToken?.trim()?.takeIf(String::isNotEmpty) ?: return null
        return FailedRefreshFallback(
            enabled = resolve(
                serverEnabled = null,
                serverStatus = null,
                profileStatus = null,
                hasVoiceprint = false,
                stored = stored,
            ),
            stateSessionToken = normalizedSessionToken,
            preferenceUserKey = preferenceUserKey,
        )
    }

    // Blank status is unknown; any status other than INACTIVE counts as enabled.
    fun enabledFromStatus(status: String?): Boolean? {
        // For example, " inactive " maps to false, "ACTIVE" or any other text maps to true, and
        // null or "" maps to null.
        return status?.trim()?.takeIf(String::isNotEmpty)?.let { !it.equals("INACTIVE", ignoreCase = true) }
    }

    data class RefreshResolution(
        val enabled: Boolean,
        val shouldPersist: Boolean,
    )

    data class FailedRefreshFallback(
        val enabled: Boolean,
        val stateSessionToken: String,
        val preferenceUserKey: String?,
    )
}
