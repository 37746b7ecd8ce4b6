/*
 * Requires platform and credential, while scene is optional and defaults to null.
 */
package com.bean.client.data.remote.dto

data class OAuthIdentityVerifyRequestDto(
    val platform: String,
    val credential: OAuthCredentialDto,
    val scene: String? = null,
)
