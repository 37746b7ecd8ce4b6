/*
 * Tests when an access token is refreshed. One policy reacts to a response, using its HTTP status
 * and business code. The other refreshes ahead of time from the session's expiry times, checked
 * against a fixed clock.
 */
package com.bean.client.data.remote

import com.bean.client.data.session.SessionCredentials
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AccessTokenRefreshPolicyTest {
    /**
     * A fixed epoch-ms clock, so the expiry arithmetic below is exact.
     */
    private val now = 1_000_000_000L

    @Test
    fun refreshesOnExpiredAccessButNotOnTerminalSessionCodes() {
        assertTrue(AccessTokenRefreshPolicy.shouldRefreshAfterResponse(401, null))
        // The business code is trimmed and compared without case, so " auth_4012 " triggers a
        // refresh even on HTTP 200.
        assertTrue(AccessTokenRefreshPolicy.shouldRefreshAfterResponse(200, " auth_4012 "))
        // These two codes block a refresh even when the status is 401.
        assertFalse(AccessTokenRefreshPolicy.shouldRefreshAfterResponse(401, "AUTH_4013"))
        assertFalse(AccessTokenRefreshPolicy.shouldRefreshAfterResponse(401, "AUTH_4014"))
        // A 200 carrying any other code does not refresh.
        assertFalse(AccessTokenRefreshPolicy.shouldRefreshAfterResponse(200, "10000"))
    }

    @Test
    fun refreshesProactivelyOnlyWithAUsableRefreshTokenInsideTheWindow() {
        // The proactive window is called day here; soon expires half a window after now, with
        // refresh token "r" and no refresh expiry.
        val day = AccessTokenRefreshPolicy.PROACTIVE_REFRESH_THRESHOLD_MS
        val soon = SessionCredentials("a", now + day / 2, "r", null)
        assertTrue(AccessTokenRefreshPolicy.shouldRefreshProactively(soon, now))
        // An access expiry two windows away is outside the window.
        assertFalse(AccessTokenRefreshPolicy.shouldRefreshProactively(soon.copy(accessTokenExpiresAtEpochMs = now + 2 * day), now))
        // A blank refresh token counts as unusable.
        assertFalse(AccessTokenRefreshPolicy.shouldRefreshProactively(soon.copy(refreshToken = " "), now))
        // A refresh token expiring exactly at now is already unusable.
        assertFalse(AccessTokenRefreshPolicy.shouldRefreshProactively(soon.copy(refreshTokenExpiresAtEpochMs = now), now))
        // Without a known access expiry, nothing is refreshed ahead of time.
        assertFalse(AccessTokenRefreshPolicy.shouldRefreshProactively(soon.copy(accessTokenExpiresAtEpochMs = null), now))
    }
}
