/*
 * Lets the repository check for and install a temporary access token.
 */
package com.bean.client.voice.data

interface VoiceSampleTemporaryTokenStore {
    suspend fun hasStoredToken(): Boolean
    suspend fun installTemporaryAccessToken(accessToken: String)
}
