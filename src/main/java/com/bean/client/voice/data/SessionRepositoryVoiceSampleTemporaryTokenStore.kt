/*
 * Adapts the session repository to the voice sample token store by forwarding calls to it, so
 * voice code can check for and install tokens without depending on sessions directly.
 */
package com.bean.client.voice.data

import com.bean.client.data.session.SessionRepository

internal class SessionRepositoryVoiceSampleTemporaryTokenStore(
    private val sessionRepository: SessionRepository,
) : VoiceSampleTemporaryTokenStore {
    override suspend fun hasStoredToken(): Boolean {
        // Either a regular stored token or a temporary one counts as having a token.
        return sessionRepository.hasStoredToken() || sessionRepository.hasStoredTemporaryToken()
    }

    override suspend fun installTemporaryAccessToken(accessToken: String) {
        sessionRepository.installTemporaryAccessToken(accessToken)
    }
}
