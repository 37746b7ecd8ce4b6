/*
 * Request body that carries a single, non-null refresh token string.
 */
package com.bean.client.data.remote.dto

data class RefreshTokenRequestDto(
    val refreshToken: String,
)
