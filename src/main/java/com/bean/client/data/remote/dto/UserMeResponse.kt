/*
 * Gson envelope for the current-user response, wrapping the profile in entity.
 */
package com.bean.client.data.remote.dto

data class UserMeResponse(
    val code: String?,
    val msg: String?,
    val message: String? = null,
    val success: Boolean?,
    val entity: UserMeEntityDto?
)
