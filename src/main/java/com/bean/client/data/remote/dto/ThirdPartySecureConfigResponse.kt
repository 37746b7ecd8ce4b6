/*
 * Response wrapper with a status code, two message fields, an optional success flag and the
 * envelope entity.
 */
package com.bean.client.data.remote.dto

data class ThirdPartySecureConfigResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: ThirdPartySecureConfigEnvelopeDto?
)
