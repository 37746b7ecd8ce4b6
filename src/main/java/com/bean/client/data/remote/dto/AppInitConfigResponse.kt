/*
 * Envelope for the init configuration, with no defaults, so every field must be passed when it is
 * constructed.
 */
package com.bean.client.data.remote.dto

data class AppInitConfigResponse(
    val code: String?,
    val message: String?,
    val msg: String?,
    val success: Boolean?,
    val entity: AppInitConfigDto?,
)
