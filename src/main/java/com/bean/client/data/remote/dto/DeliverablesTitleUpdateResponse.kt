/*
 * Carries the code, message and success flag of a title update reply.
 */
package com.bean.client.data.remote.dto

data class DeliverablesTitleUpdateResponse(
    val code: String?,
    val msg: String?,
    val success: Boolean?
)
