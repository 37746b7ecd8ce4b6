/*
 * Login request that pairs a required platform string with a required credential.
 */
package com.bean.client.data.remote.dto

data class OAuthLoginRequestDto(
    val platform: String,
    val credential: OAuthCredentialDto,
)
