/*
 * Credential payload where code is required and authCode and state default to null.
 */
package com.bean.client.data.remote.dto

data class OAuthCredentialDto(
    val code: String,
    val authCode: String? = null,
    val state: String? = null,
)
