/*
 * Holds optional token lifetimes in seconds and a refresh token, all defaulting to null.
 */
package com.bean.client.data.session

internal data class LoginTokens(
    val expiresInSeconds: Long? = null,
    val refreshToken: String? = null,
    val refreshExpiresInSeconds: Long? = null,
)
