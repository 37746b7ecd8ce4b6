/*
 * Response wrapper with status and message fields and a nullable list of identity items.
 */
package com.bean.client.data.remote.dto

data class OAuthIdentitiesResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: List<OAuthIdentityDto>?,
)
