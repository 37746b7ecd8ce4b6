/*
 * Binding request body whose fields all default to null, so callers set only those they need.
 */
package com.bean.client.data.remote.dto

data class OAuthBindingRequestDto(
    val platform: String? = null,
    val credential: OAuthCredentialDto? = null,
    val bindAttemptToken: String? = null,
    val confirmRebind: Boolean? = null,
    val verifyToken: String? = null,
)
