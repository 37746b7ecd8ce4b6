/*
 * Wraps a verify-identity reply; every field is nullable, so readers must null-check each one.
 */
package com.bean.client.data.remote.dto

data class VerifyIdentityResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean? = null,
    val entity: VerifyIdentityEntityDto?
)
