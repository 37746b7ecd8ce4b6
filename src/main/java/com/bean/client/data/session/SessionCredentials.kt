/*
 * Holds an access token plus an optional refresh token, with absolute epoch-millisecond expiries.
 */
package com.bean.client.data.session

data class SessionCredentials(
    val accessToken: String,
    val accessTokenExpiresAtEpochMs: Long?,
    val refreshToken: String?,
    val refreshTokenExpiresAtEpochMs: Long?,
)
